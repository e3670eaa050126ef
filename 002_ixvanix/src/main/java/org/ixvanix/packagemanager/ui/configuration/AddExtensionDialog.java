/*
 * Shows a modal dialog that either adds an extension repository entry to a caller-supplied list or
 * edits the entry whose id matches the given repository id. createDialogArea builds the title, a
 * content block with name and repository fields plus a local-file picker, and a bottom bar with
 * its own OK and Cancel buttons; in edit mode it then fills the fields from the matching entry.
 * okPressed checks the input, rejects duplicates when adding, and validates the repository through
 * ExtRepositoryManager under a progress dialog. It then appends a new entry or changes the matched
 * one in place before closing. While the file picker is open, a shared flag makes the dialog
 * ignore shell close events.
 */
package org.ixvanix.packagemanager.ui.configuration;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.manager.core.ExtRepositoryManager;
import org.ixvanix.manager.core.ExtRepositoryManager.ValidationResult;
import org.ixvanix.manager.core.model.ExtensionInformation;
import org.ixvanix.manager.exception.ErrorController.ErrorCode;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.pkg.PackageManager;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.NetworkUtil;
import org.ixvanix.manager.util.StringUtil;
import org.ixvanix.packagemanager.ui.page.custom.CallableWithMonitor;
import org.ixvanix.packagemanager.ui.page.custom.CustomImageButton;
import org.ixvanix.packagemanager.ui.page.custom.CustomMessageDialog;
import org.ixvanix.packagemanager.ui.page.custom.CustomMessageDialog.DialogType;
import org.ixvanix.packagemanager.ui.page.custom.CustomProgressDialog;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFontSize;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIIcon;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIImage;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UISize;

/**
 * Edit mode is chosen only by a non-null repository id in the constructor; every other
 * mode-dependent branch reads isAddRepository or targetRepoId.
 */
public class AddExtensionDialog extends Dialog {
	private static final Logger logger = Log.getLogger(AddExtensionDialog.class);
	private WizardUIResourceHandler uiRsrcHandler;
	/**
	 * This is an instance field, not a constant, because the constructor switches it to the modify
	 * title in edit mode; setTitle reads it while the dialog area is built.
	 */
	private String DIALOG_TITLE = "Add Repository";
	private boolean isAddRepository = true;
	/**
	 * Stays null in add mode, so the prefill loop in createDialogArea finds no match, since
	 * equals(null) is false for any non-null id.
	 */
	private String targetRepoId = null;
	private StyledText nameText = null;
	private StyledText repositoryText = null;
	private CustomImageButton selectImageBtn;

	/**
	 * Set only in createDialogArea when an entry's id equals targetRepoId; it stays null when
	 * nothing matches. In edit mode okPressed writes the new values straight into this object.
	 */
	private ExtensionInformation currentExtRepo = null;

	/**
	 * The caller's own list, kept by reference: okPressed appends to it or changes one of its
	 * elements, so the caller sees the changes without any return value.
	 */
	private ArrayList<ExtensionInformation> extensionList;

	/**
	 * Kept so the file picker can disable the owner window as well as this dialog while it is
	 * open.
	 */
	private Shell parentShell;
	/**
	 * True only between opening and closing the file picker; canHandleShellCloseEvent reads it to
	 * refuse closing in that window.
	 */
	private boolean isChildOpened = false;
	
	public AddExtensionDialog(Shell parentShell, String repoId, ArrayList<ExtensionInformation> extensionList) {
		super(parentShell);
		uiRsrcHandler = WizardUIResourceHandler.getInstance();
		setShellStyle(SWT.DIALOG_TRIM | SWT.MODELESS | SWT.BORDER | SWT.APPLICATION_MODAL);
		WizardUIResourceHandler.getInstance();
		if(repoId != null) {
			DIALOG_TITLE = "Modify Repository";
			isAddRepository = false;
			targetRepoId = repoId;
		}

		this.extensionList = extensionList;
		this.parentShell = parentShell;
	}
	
	@Override
	protected Point getInitialSize() {
		// The dialog has a fixed initial size taken from the resource handler, not from its
		// computed content size. The width is the client area's: SWT counts the window trim it
		// has measured in the shell's width.
		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_EXT_ADD_DIALOG);
		return new Point(rect.width + getShell().getSize().x - getShell().getClientArea().width, rect.height);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {

		// The layout from super.createDialogArea is replaced with a zero-margin, zero-spacing one,
		// so the content block and the bottom bar sit flush against each other and the dialog
		// edges.
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout(1, false);
		
		gridLayout.marginTop = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginBottom = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		
		container.setLayout(gridLayout);
		
		container.getShell().setImage(uiRsrcHandler.getImage(UIIcon.ICON_MANAGER));
		container.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		
		// The order matters: setContent creates nameText and repositoryText, and the prefill loop
		// below needs them to exist before it calls setText.
		setTitle();
		setContent(container);
		setBottom(container);

		for (ExtensionInformation extRepo : extensionList) {
			if (extRepo.getId().equals(targetRepoId)) {
				currentExtRepo = extRepo;
				nameText.setText(extRepo.getName());
				repositoryText.setText(extRepo.getRepository());
				break;
			}
		}


		return container;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// No JFace buttons are created here; the override only zeroes the button bar's margin
		// height so it takes no vertical space. OK and Cancel live in setBottomButton instead.
		GridLayout layout = (GridLayout)parent.getLayout();
		layout.marginHeight = 0;
	}
	
	private void setTitle() {
		getShell().setText(DIALOG_TITLE);
		getShell().setImage(uiRsrcHandler.getImage(WizardUIResourceHandler.UIIcon.ICON_MANAGER));
	}
	
	private void setContent(Composite parent) {
		// A second nested composite is made through super.createDialogArea. It has three columns:
		// the name row uses the label plus a field spanning two columns, and the repository row
		// uses label, field and picker button.
		Composite container = (Composite) super.createDialogArea(parent);
		GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		container.setLayoutData(gd);
		Rectangle marginRect = uiRsrcHandler.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_EXT_ADD_DIALOG_CONTENT_MARGIN);
		GridLayout gridLayout = new GridLayout(3, false);
		
		// The margin rectangle is used as two numbers: its width gives all four outer margins and
		// its height gives the gap between rows.
		gridLayout.marginTop = marginRect.width;
		gridLayout.marginLeft = marginRect.width;
		gridLayout.marginRight = marginRect.width;
		gridLayout.marginBottom = marginRect.width;
		gridLayout.verticalSpacing = marginRect.height;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		
		container.setLayout(gridLayout);
		container.getShell().setImage(uiRsrcHandler.getImage(UIIcon.ICON_MANAGER));
		container.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
		
		setNameText(container);
		setRepositoryText(container);
	}
	
	private void setBottom(Composite parent) {
		Composite bottomComposite = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL, GridData.CENTER, false, false);
		bottomComposite.setLayoutData(gd);
		Rectangle marginRect = uiRsrcHandler.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_EXT_ADD_DIALOG_BOTTOM_MARGIN);
		GridLayout gridLayout = new GridLayout(3, false);
		
		gridLayout.marginTop = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = marginRect.width;
		gridLayout.marginBottom = 0;
		gridLayout.verticalSpacing = 0;
		// setBottomButton replaces this layout with its own two-column one, so only the settings
		// made there apply to the bottom bar.
		bottomComposite.setLayout(gridLayout);
		bottomComposite.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		// Draws a one-pixel separator along the top of the bottom bar. Its length is the
		// configured dialog width, not this composite's current width.
		bottomComposite.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_EXT_ADD_DIALOG);
				e.gc.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_99));
				e.gc.drawLine(0, 0, rect.width, 0);
			}
		});
		
		setBottomButton(bottomComposite);
	}
	
	private void setBottomButton(Composite container) {
		Rectangle marginRect = uiRsrcHandler.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_EXT_ADD_DIALOG_BOTTOM_MARGIN);
		GridLayout gridLayout = new GridLayout(2, false);
		
		// Here the bottom-margin rectangle's x and y give the left and top margins, while
		// setBottom read its width.
		gridLayout.marginLeft = marginRect.x;
		gridLayout.marginTop = marginRect.y;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		container.setLayout(gridLayout);
		
		Rectangle buttonRect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_EXT_ADD_DIALOG_BOTTOM_BUTTON);
		Button btnConfirm = new Button(container, SWT.PUSH);
		GridData gd = new GridData(GridData.FILL, GridData.CENTER, false, false);
		
		gd.heightHint = buttonRect.height;
		gd.widthHint = buttonRect.width;
		btnConfirm.setLayoutData(gd);
		btnConfirm.setText("OK");
		btnConfirm.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		btnConfirm.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));

		btnConfirm.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Calls the okPressed override below directly; that method decides whether the
				// dialog closes, so a failed check leaves it open.
				okPressed();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
		});
		
		Button btnCancel = new Button(container, SWT.PUSH);
		gd = new GridData(GridData.FILL, GridData.CENTER, false, false);
		gd.heightHint = buttonRect.height;
		gd.widthHint = buttonRect.width;
		btnCancel.setLayoutData(gd);
		btnCancel.setText("Cancel");
		btnCancel.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		btnCancel.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		
		btnCancel.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				cancelPressed();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
		});
	}
	
	@Override
	protected void okPressed() {
		
		// Checks run in a fixed order: empty name, the two name-content checks, then the URL. The
		// first failure shows an error and returns, leaving the dialog open with the user's input.
		String repoName = nameText.getText();
		if(repoName.isEmpty()) {
			CustomMessageDialog.showError(getShell(), "Extra Repository Settings", ErrorCode.REPOSITORY_NAME_IS_EMPTY);
			return;
		}
		if(StringUtil.isOnlyEngName(repoName) == false) {
			CustomMessageDialog.showError(getShell(), "Extra Repository Settings", ErrorCode.HANGUL_IN_REPOSITORY_NAME);
			return;
		} else if(StringUtil.hasSpaceInName(repoName)) {
			CustomMessageDialog.showError(getShell(), "Extra Repository Settings", ErrorCode.SPACE_IN_REPOSITORY_NAME);
			return;
		}
		
		// The URL is normalized before the empty check, and the normalized value is what gets
		// compared, validated and stored.
		String repoURL = NetworkUtil.normalizeURL(repositoryText.getText());
		if(repoURL.isEmpty()) {
			CustomMessageDialog.showError(getShell(), "Extra Repository Settings", ErrorCode.REPOSITORY_URL_IS_EMPTY);
			return;
		}
		// Duplicates are checked only when adding, so an edited entry can keep its own name and
		// URL. For each entry the name is compared before the URL, and the first hit stops the
		// loop.
		if(isAddRepository) {
			for(ExtensionInformation extInfo : extensionList) {
				if(extInfo.getName().equals(repoName)) {
					CustomMessageDialog.showError(getShell(), "Extra Repository Settings", ErrorCode.DUPLICATED_EXTENSION_REPOSITORY_NAME);
					return;
				}
				if(NetworkUtil.isSameURL(extInfo.getRepository(), repoURL)) {
					CustomMessageDialog.showError(getShell(), "Extra Repository Settings", ErrorCode.DUPLICATED_EXTENSION_REPOSITORY);
					return;
				}
			}
		}
		// The anonymous callable below captures these two final locals.
		final String targetURL = repoURL;
		final String repoId;
		if(isAddRepository) {
			// A new entry gets a random id. An edited entry keeps its id, and both kinds pass it
			// to validateRepository.
			repoId = UUID.randomUUID().toString();
		} else {
			repoId = targetRepoId;
		}

		ValidationResult result = null;
		try {
			// Validation runs under a progress dialog. A UMException shows its message and keeps
			// this dialog open; any other exception is only logged and also keeps it open.
			CustomProgressDialog progressbar = new CustomProgressDialog(getShell(), null);
			// run returns whatever the callable returns. If validateRepository throws, the
			// exception reaches the catch below and this dialog stays open.
			result = progressbar.run(new CallableWithMonitor<ValidationResult>() {
				@Override
				public ValidationResult call(IProgressMonitor monitor) throws Exception {
					ValidationResult result = null;
					try {
						monitor.beginTask("Validating extension repository...", IProgressMonitor.UNKNOWN);
						Thread.sleep(100);
						logger.trace("Validating extension repository..." + targetURL);
						result = ExtRepositoryManager.getInstance().validateRepository(targetURL, repoId);
						logger.trace("Valid!!!");
					} catch(UMException e) {
						throw e;
					} finally {
						monitor.done();
					}
					return result;
				}
			});
		}catch(Exception e) {
			if(e instanceof UMException) {
				CustomMessageDialog.showDlg(getShell(), "Extra Repository Settings", e.getMessage(), DialogType.ERROR, true);
				return;
			}
			logger.throwing(e);
			return;
		}
		if (isAddRepository) {
			// A null cache path marks a web repository, stored under the URL the user entered.
			// Otherwise it is a file repository, stored under a file URL built from the cache
			// path, together with the cache's last-modified date.
			if(result.getCachePath() == null) {
				//Web Repository    
				extensionList.add(ExtRepositoryManager.createNewRepository(repoId, repoName, repoURL, true, null));
			} else {
				//File Repository    
				extensionList.add(ExtRepositoryManager.createNewRepository(repoId, repoName, NetworkUtil.getFileURL(result.getCachePath()), true, result.getLastModifiedDate()));
			}
		}
		else {
			// Edit mode changes the shared entry in place, and the repository type is set to match
			// the kind that validation reported.
			currentExtRepo.setName(repoName);	
			if(result.getCachePath() == null) {
				//WebRepository        
				currentExtRepo.setRepository(repoURL);
				currentExtRepo.setRepotype("server");
			} else {
				//File Repository        
				currentExtRepo.setRepository(NetworkUtil.getFileURL(result.getCachePath()));
				currentExtRepo.setRepotype("file");
				// The last-modified date is overwritten only when validation returns one, so a
				// null result keeps the entry's previous date.
				if(result.getLastModifiedDate() != null) {
					currentExtRepo.setLastModifiedDate(result.getLastModifiedDate());
				}
			}			
			
		}
		// The Dialog's own okPressed is not called; close() disposes the dialog after the list has
		// been updated.
		close();
	}
	
	private void setNameText(Composite composite) {
		// One size rectangle carries every measure of the row: x is the label width, width is the
		// field width, and height less 5 is the row height. The repository row also uses y as the
		// picker button's width.
		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_EXT_ADD_DIALOG_NAME);
		Label nameLabel = new Label(composite,SWT.NONE);
		GridData gd = new GridData(GridData.FILL, GridData.CENTER, false, false);
		
		gd.widthHint = rect.x;
		gd.heightHint = rect.height - 5;
		nameLabel.setLayoutData(gd);
		nameLabel.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		nameLabel.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));
		nameLabel.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
		nameLabel.setText("Name :");
		nameText = new StyledText(composite,SWT.BORDER | SWT.SINGLE);
		
		gd = new GridData(GridData.FILL, GridData.CENTER, false, false);
		gd.widthHint = rect.width;
		gd.heightHint = rect.height - 5;
		// Spanning two columns lets the name field cover both the field and button columns, so the
		// name row lines up with the repository row, which has a button.
		gd.horizontalSpan = 2;
		nameText.setLayoutData(gd);
		nameText.setText("");
		
		Rectangle innerRect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_EXT_ADD_DIALOG_TEXT_MARGIN);
		nameText.setMargins(innerRect.x, innerRect.y, 0, 0);
		nameText.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		nameText.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		nameText.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));
	}
	
	private void setRepositoryText(Composite composite) {
		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_EXT_ADD_DIALOG_REPOSITORY);
		Label repositoryLabel = new Label(composite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL, GridData.CENTER, false, false);
		
		gd.widthHint = rect.x;
		gd.heightHint = rect.height - 5;
		repositoryLabel.setLayoutData(gd);
		repositoryLabel.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		repositoryLabel.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));
		repositoryLabel.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
		repositoryLabel.setText("Repository :");
		repositoryText = new StyledText(composite, SWT.BORDER | SWT.SINGLE);
		
		gd = new GridData(GridData.FILL, GridData.CENTER, false, false);
		gd.widthHint = rect.width;
		gd.heightHint = rect.height - 5;
		repositoryText.setLayoutData(gd);
		// The field starts with a scheme prefix; in edit mode createDialogArea replaces it with
		// the stored URL.
		repositoryText.append("http://");
		
		Rectangle innerRect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_EXT_ADD_DIALOG_TEXT_MARGIN);
		repositoryText.setMargins(innerRect.x, innerRect.y, 0, 0);
		repositoryText.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		repositoryText.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		repositoryText.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));
		
		selectImageBtn = new CustomImageButton(composite, SWT.NONE);
		selectImageBtn.setImage(uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_IC_LOCATION_NORMAL), 
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_IC_LOCATION_OVER), 
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_IC_LOCATION_SEL), 
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_IC_LOCATION_DIS));
		
		gd = new GridData(SWT.RIGHT, GridData.CENTER, false, false);
		gd.widthHint = rect.y;
		gd.heightHint = rect.height;
		selectImageBtn.setLayoutData(gd);
		
		selectImageBtn.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
		
		selectImageBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				// The field is cleared before the picker opens, so cancelling the picker leaves it
				// empty rather than keeping the old value.
				repositoryText.setText("");

				logger.info("Open select-local-ext-repo dialog.");
				
				String repoFilePath = openSelectLocalExensionRepositoryDialog();
				// The path is null when the user cancels the file dialog or when opening it throws
				// an SWTException.
				if(repoFilePath == null) {
					logger.error("Fail to select extension SDK repository.");
					return;
				} else {
					logger.info("Local extension repository : " + repoFilePath);
					// A zip is used as the repository itself, while a package list file stands for
					// its folder. Picking /repo/x.zip yields a file URL for /repo/x.zip, while
					// picking the list file inside /repo yields a file URL for /repo.
					if(repoFilePath.endsWith(".zip") ) {
						repositoryText.setText(NetworkUtil.getFileURL(repoFilePath));
					} else {
						File repoFile = new File(repoFilePath);
						repositoryText.setText(NetworkUtil.getFileURL(repoFile.getParent()));
					}
				}
			}	
		});
	}
	
	
	private String openSelectLocalExensionRepositoryDialog() {

		FileDialog dlg = new FileDialog(getShell());
		// Both patterns sit in one filter entry separated by ';', so zips and the package list
		// file show together under a single filter.
		dlg.setFilterExtensions(new String[]{"*.zip;" + PackageManager.getPackageListFileName()});
		dlg.setText("Select a SDK image file.");
		String strDir = null;
		try {
			// Both windows are disabled and the flag is set for as long as the blocking open()
			// call lasts. The finally block undoes all three even if open() throws.
			parentShell.setEnabled(false);
			getShell().setEnabled(false);
			isChildOpened = true;
			strDir = dlg.open();
		}catch(SWTException e) {
			logger.throwing(e);
		} finally {
			parentShell.setEnabled(true);
			getShell().setEnabled(true);
			isChildOpened = false;
		}
		return strDir;
	}

	@Override
	protected boolean canHandleShellCloseEvent() {
		// While the file picker is open, the close event is refused, so this dialog cannot be
		// disposed underneath the picker. At any other time the default handling applies.
		if(!isChildOpened) {
			return super.canHandleShellCloseEvent();
		}

		return false;
	}

}
