/*
 * Shows an application-modal troubleshooting dialog that stacks two pages in one StackLayout. The
 * detail page shows an exception's message, its cause and action text, Back or Detail buttons, and
 * an optional progress log. The list page is a searchable table of troubleshooting error codes.
 * The static open methods pick the mode: with no exception only the list page exists, and with an
 * exception only the detail page exists. Double-clicking a list row turns the chosen code into a
 * new exception and rebuilds the detail page in place. The log text and progressTypes are filled
 * together, line for line, and the log's line-background listener reads progressTypes to colour
 * each line.
 */
package org.ixvanix.packagemanager.exception.ui;

import static org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFont.FONT_SIZE_MIDDLE;
import static org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFont.FONT_SIZE_SMALL;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineBackgroundEvent;
import org.eclipse.swt.custom.LineBackgroundListener;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.ProgressLog;
import org.ixvanix.manager.exception.ProgressLog.LogType;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.PlatformUtil;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIIcon;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIImage;

/**
 * Dialog whose content is chosen by the exception and hasTroubleList fields at construction. It
 * supplies its own buttons in place of the standard button bar.
 */
public class InsideTroubleShootingDialog extends Dialog {

	/**
	 * Used both as the column's initial width and as the minimum width in its ColumnWeightData.
	 */
	private static final int COL_TROUBLE_WIDTH = 400;
	
	private WizardUIResourceHandler uiRsrcHandler;
	
	private StackLayout stackLayout;
	private Composite mainComposites;
	
	private Composite troubleShootingComposites;
	private StyledText textTroubleMessage;
	private StyledText textCauseMessage;
	private StyledText textActionMessage;
	private StyledText textLog;
	private Button btnDetail;
	private Button btnBack;

	private Composite troubleListComposites;
	private Text textTroubleFilter;
	private TableViewer troubleTableViewer;
	
	/**
	 * Colours and images are looked up once in the constructor so the paint and line-background
	 * listeners can reuse them on every repaint.
	 */
	private Color oddRowColor;
	private Color errorColor;
	
	private Image imgExpandedDetail;
	private Image imgCollapsedDetail;
	private Image imgBackButton;
	
	/**
	 * Drives the detail page. It is null in list mode until a row is double-clicked.
	 */
	private Exception exception = null;
	private ArrayList<ProgressLog> progressLogs = null;
	/**
	 * Parallel to the rendered log text: entry i is the type of log line i. It is allocated only
	 * in the constructor that takes logs, so it stays null in every other mode.
	 */
	private ArrayList<LogType> progressTypes = null;
	/**
	 * True only in list mode. It decides whether the list page is built and whether the detail
	 * page shows Back or Detail.
	 */
	private boolean hasTroubleList = false;
	private Image imgSearchIcon;
	/**
	 * Adds a Retry button and relabels Close as Skip.
	 */
	private boolean isRetry = false;
	
	/**
	 * List mode: opens on the troubleshooting list with no exception.
	 */
	public static void open(Shell parentShell) {
		new InsideTroubleShootingDialog(parentShell).open();
	}
	
	public static void open(Shell parentShell, Exception e) {
		new InsideTroubleShootingDialog(parentShell, e).open();
	}
	
	public static void open(Shell parentShell, Exception e, ArrayList<ProgressLog> logs) {
		new InsideTroubleShootingDialog(parentShell, e, logs).open();
	}
	
	/**
	 * Retry mode. The result is the dialog return code: Retry ends through cancelPressed, so it
	 * returns CANCEL, and Skip ends through okPressed, so it returns OK.
	 */
	public static int open(Shell parentShell, Exception e, boolean isRetry) {
		return new InsideTroubleShootingDialog(parentShell, e, isRetry).open();
	}
	
	private InsideTroubleShootingDialog(Shell parentShell) {
		super(parentShell);
		// No SWT.CLOSE or SWT.RESIZE is requested, so the dialog is meant to be closed through its
		// own buttons.
		setShellStyle(SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		
		// initialize
		uiRsrcHandler = WizardUIResourceHandler.getInstance();
		oddRowColor = uiRsrcHandler.getColor(UIColor.COLOR_ODD_TREE_ROW);
		errorColor = uiRsrcHandler.getColor(UIColor.COLOR_ERROR_LOG);
		imgExpandedDetail = uiRsrcHandler.getImage(UIIcon.ICON_TITLE_TREE_EXPANDED);
		imgCollapsedDetail = uiRsrcHandler.getImage(UIIcon.ICON_TITLE_TREE_CLOSED);
		imgBackButton = uiRsrcHandler.getImage(UIIcon.ICON_BACK);
		imgSearchIcon = uiRsrcHandler.getImage(UIIcon.ICON_SEARCH);
		// The base constructor means list mode. Every other constructor chains here and then sets
		// this back to false.
		hasTroubleList = true;
	}
	
	/**
	 * Detail-only mode for one exception, with no list page and no log, so the Detail button is
	 * hidden.
	 */
	private InsideTroubleShootingDialog(Shell parentShell, Exception exception) {
		this(parentShell);
		this.exception = exception;
		hasTroubleList = false;
	}
	
	private InsideTroubleShootingDialog(Shell parentShell, Exception exception, boolean isRetry) {
		this(parentShell);
		this.exception = exception;
		hasTroubleList = false;
		this.isRetry = isRetry;
	}
	
	/**
	 * Chains through the exception constructor, so hasTroubleList is false and the log viewer is
	 * filled from these logs.
	 */
	private InsideTroubleShootingDialog(Shell parentShell, Exception exception, ArrayList<ProgressLog> logs) {
		this(parentShell, exception);
		
		this.progressLogs = logs;
		this.progressTypes = new ArrayList<>();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// Reuses the dialog area composite from super but replaces its layout with a StackLayout,
		// so only topControl is shown at a time.
		mainComposites = (Composite)super.createDialogArea(parent);
		
		// main stack layout
		stackLayout = new StackLayout();
		stackLayout.marginHeight = 0;
		stackLayout.marginWidth = 0;
		mainComposites.setLayout(stackLayout);
		
		// create troubleShooting control
		if(exception != null) {
			createTroubleShootingComposites(mainComposites);
		}
		
		// create trouble list control
		if(hasTroubleList) {
			createTroubleListComposites(mainComposites);
		}
		
		// init view
		if(exception != null) {
			stackLayout.topControl = troubleShootingComposites;
		} else {
			stackLayout.topControl = troubleListComposites;
		}
		
		return mainComposites;
	}
	
	private void createTroubleShootingComposites(Composite parent) {
		
		// On a second double-click the old page is disposed before rebuilding, so stale pages
		// don't pile up under the stack and the text fields point at the new widgets.
		if(troubleShootingComposites != null) {
			troubleShootingComposites.dispose();
		}
		
		troubleShootingComposites = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginLeft = 8;
		gridLayout.marginRight = 8;
		gridLayout.marginBottom = 8;
		troubleShootingComposites.setLayout(gridLayout);
		
		// Call order is layout order in the one-column grid: header and messages, then the button
		// row, then the log viewer that the Detail button expands below the buttons.
		createMessageComposites(troubleShootingComposites);
		createButtonComposites(troubleShootingComposites);
		createLogViewer(troubleShootingComposites);
	}
	
	/**
	 * Builds the header, then a scroll area with fixed 124px height holding the Cause and Action
	 * sections. A section whose text is empty is left out.
	 */
	private void createMessageComposites(Composite parent) {
		// create title message area
		createTroubleMessageArea(parent, exception.getMessage());
		
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.RESIZE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.widthHint = 426;
		gd.heightHint = 124;
		scrolledComposite.setLayoutData(gd);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		
		// contains cause and action message area
		Composite container = new Composite(scrolledComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		container.setLayout(gridLayout);
		container.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		
		// Redraw is paused while sections are added and sized, and turned back on at the end.
		parent.setRedraw(false);
		
		// create cause message area
		String causeMsg = getCauseMessage(exception);
		if(!causeMsg.isEmpty()) {
			createCauseMessageArea(container, causeMsg);
		}
		
		// create action message area
		String actionMsg = getActionMessage(exception);
		if(!actionMsg.isEmpty()) {
			createActionMessageArea(container, actionMsg);
		}
		
		scrolledComposite.setContent(container);
		// The content gets its preferred size, and the same size becomes the scroll minimum, so a
		// vertical scrollbar appears once the two sections are taller than 124px.
		container.setSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledComposite.setMinSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		parent.setRedraw(true);
	}
	
	/**
	 * Header row: a 44px status image beside the wrapped main message on the dialog background
	 * colour.
	 */
	private void createTroubleMessageArea(Composite parent, String message) {
		Composite container = new Composite(parent, SWT.LEFT);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 426;
		gd.heightHint = 48;
		container.setLayoutData(gd);
		container.setBackground(uiRsrcHandler.getBackGroundColor());
		
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 8;
		container.setLayout(gridLayout);
		
		Label errorImageLabel = new Label(container, SWT.NONE);
		gd = new GridData(SWT.LEFT, SWT.TOP, false, false);
		gd.widthHint = 44;
		gd.heightHint = 44;
		errorImageLabel.setLayoutData(gd);
		// A UMException flagged as a cancel shows the cancelled image; every other exception shows
		// the fail image.
		if(exception != null && exception instanceof UMException && ((UMException)exception).isCancelException()) {
			errorImageLabel.setImage(uiRsrcHandler.getImage(UIImage.IMAGE_CANCELLED));
		} else {
			errorImageLabel.setImage(uiRsrcHandler.getImage(UIImage.IMAGE_FAIL));
		}
		
		textTroubleMessage = new StyledText(container, SWT.LEFT | SWT.WRAP);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 382;
		textTroubleMessage.setLayoutData(gd);
		textTroubleMessage.setFont(uiRsrcHandler.getFont(FONT_SIZE_MIDDLE));
		textTroubleMessage.setEditable(false);
		// Disabled as well as read-only, so the text cannot take focus or be selected.
		textTroubleMessage.setEnabled(false);
		textTroubleMessage.setBackground(uiRsrcHandler.getBackGroundColor());
		// A null message shows as an empty header.
		textTroubleMessage.setText(message != null ? message : "");
	}
	
	/**
	 * Adds a 23px coloured title band reading "Cause", then a wrapped body directly in the scroll
	 * container.
	 */
	private void createCauseMessageArea(Composite container, String causeMsg) {
		Composite outerBox = new Composite(container, SWT.LEFT);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 426;
		gd.heightHint = 23;
		outerBox.setLayoutData(gd);
		outerBox.setBackground(uiRsrcHandler.getColor(UIColor.COLOR_TROUBLE_TITLE));
		outerBox.setLayout(new GridLayout(1, false));
		
		StyledText titleText = new StyledText(outerBox, SWT.LEFT);
		titleText.setFont(uiRsrcHandler.getFont(FONT_SIZE_MIDDLE));
		titleText.setText("Cause");
		titleText.setEditable(false);
		titleText.setEnabled(false);
		titleText.setBackground(uiRsrcHandler.getColor(UIColor.COLOR_TROUBLE_TITLE));
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 426;
		titleText.setLayoutData(gd);
		
		textCauseMessage = new StyledText(container, SWT.WRAP);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.widthHint = 426;
		textCauseMessage.setLayoutData(gd);
		textCauseMessage.setFont(uiRsrcHandler.getFont(FONT_SIZE_SMALL));
		textCauseMessage.setEditable(false);
		textCauseMessage.setEnabled(false);
		// Sets spacing so the font's line height plus spacing equals 16px. For example, a 13px
		// line height gives a spacing of 3.
		textCauseMessage.setLineSpacing(16 - textCauseMessage.getLineHeight());
		textCauseMessage.setText(causeMsg);
	}

	/**
	 * Same structure as the Cause section, with the title "Action" and a white, caret-less body.
	 */
	private void createActionMessageArea(Composite container, String actionMsg) {
		Composite outerBox = new Composite(container, SWT.LEFT);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 426;
		gd.heightHint = 23;
		outerBox.setLayoutData(gd);
		outerBox.setBackground(uiRsrcHandler.getColor(UIColor.COLOR_TROUBLE_TITLE));
		outerBox.setLayout(new GridLayout(1, false));

		StyledText titleText = new StyledText(outerBox, SWT.LEFT);
		titleText.setFont(uiRsrcHandler.getFont(FONT_SIZE_MIDDLE));
		titleText.setText("Action");
		titleText.setEditable(false);
		titleText.setEnabled(false);
		titleText.setBackground(uiRsrcHandler.getColor(UIColor.COLOR_TROUBLE_TITLE));
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 426;
		titleText.setLayoutData(gd);

		textActionMessage = new StyledText(container, SWT.WRAP);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 426;
		textActionMessage.setLayoutData(gd);
		textActionMessage.setFont(uiRsrcHandler.getFont(FONT_SIZE_SMALL));
		textActionMessage.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		textActionMessage.setEditable(false);
		textActionMessage.setEnabled(false);
		textActionMessage.setLineSpacing(16 - textActionMessage.getLineHeight());
		textActionMessage.setCaret(null);
		textActionMessage.setText(actionMsg);
	}
	
	/**
	 * Joins up to three parts with newlines: a "* "-prefixed additional message, the cause text
	 * from the error code, and the message of the wrapped cause. For example, additional text
	 * "disk full" plus a wrapped cause with message "io error" gives "* disk full\nio error". A
	 * non-UMException contributes only its cause's message.
	 */
	private String getCauseMessage(Exception err) {
		String msg = "";
		if (err instanceof UMException) {
			if (((UMException) err).getAdditionalMessage() != null) {
				if (!msg.isEmpty()) {
					msg += "\n";
				}
				msg += "* " + ((UMException) exception).getAdditionalMessage();
			}

			if (((UMException) err).getCauseMessage() != null) {
				if (!msg.isEmpty()) {
					msg += "\n";
				}
				msg += ((UMException) err).getErrorCode().getCauseMessage();
			}
		}

		if (err.getCause() != null) {
			if (!msg.isEmpty()) {
				msg += "\n";
			}
			msg += err.getCause().getMessage();
		}

		return msg;
	}

	/**
	 * Joins the exception's own action text with the action text of its wrapped cause, when that
	 * cause is also a UMException. An empty result makes createMessageComposites skip the Action
	 * section.
	 */
	private String getActionMessage(Exception err) {
		String msg = "";

		if (err instanceof UMException && ((UMException) err).getActionMessage() != null) {
			if (!msg.isEmpty()) {
				msg += "\n";
			}
			msg += ((UMException) err).getActionMessage();
		}

		if (err.getCause() != null && err.getCause() instanceof UMException
				&& ((UMException) err.getCause()).getActionMessage() != null) {
			if (!msg.isEmpty()) {
				msg += "\n";
			}
			msg += ((UMException) err.getCause()).getActionMessage();
		}
		
		return msg;
	}
	
	/**
	 * Button row: [Back or Detail][filler][Retry if retry mode][Close or Skip]. That gives 3 or 4
	 * grid columns.
	 */
	private void createButtonComposites(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd.widthHint = 426;
		gd.heightHint = 23;
		gd.verticalIndent = 10;
		container.setLayoutData(gd);
		
		int gridCount = 3;
		if(isRetry) {
			gridCount = 4;
		}
		GridLayout gridLayout = new GridLayout(gridCount, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		container.setLayout(gridLayout);
		
		// create back or detail button according to open dialog mode
		if(hasTroubleList) {
			createBackButton(container);
		} else {
			createDetailButton(container);
		}
		
		// The filler alone grabs extra width, pushing the trailing buttons to the right edge.
		Composite dummy = new Composite(container, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 23;
		dummy.setLayoutData(gd);
		
		if(isRetry) {
			Button btnRetry = new Button(container, SWT.PUSH);
			btnRetry.setText("Retry");
			btnRetry.setFont(uiRsrcHandler.getFont(WizardUIResourceHandler.UIFont.FONT_SIZE_MIDDLE));
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
			gd.widthHint = 90;
			gd.heightHint = 23;
			btnRetry.setLayoutData(gd);
			btnRetry.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					// Retry closes through the cancel path so the caller of the retry-mode open
					// sees CANCEL.
					cancelPressed();
				}
			});
		}
		
		Button btnClose = new Button(container, SWT.PUSH);
		if(isRetry) {
			btnClose.setText("Skip");
		} else {
			btnClose.setText("Close");
		}
		btnClose.setFont(uiRsrcHandler.getFont(WizardUIResourceHandler.UIFont.FONT_SIZE_MIDDLE));
		gd = new GridData(SWT.FILL, SWT.CENTER, false, true);
		gd.widthHint = 90;
		gd.heightHint = 23;
		btnClose.setLayoutData(gd);
		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Close or Skip closes through the OK path, returning OK.
				okPressed();
			}
		});
	}
	
	/**
	 * A toggle button with no text. The paint listener draws its icon and "Detail" label, and the
	 * selection listener expands or collapses the log viewer.
	 */
	private void createDetailButton(Composite parent) {
		btnDetail = new Button(parent, SWT.TOGGLE);
		btnDetail.setFont(uiRsrcHandler.getFont(FONT_SIZE_MIDDLE));
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, true);
		gd.widthHint = 90;
		gd.heightHint = 23;
		gd.horizontalIndent = 0;
		btnDetail.setLayoutData(gd);
		btnDetail.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				Image targetImage = null;
				if(!btnDetail.getSelection()) {
					targetImage = imgCollapsedDetail;
				} else {
					targetImage = imgExpandedDetail;
				}
				// Centres the icon vertically 8px from the left. For example, a 23px-high button
				// and a 16px icon give an offset of (23-16)/2 = 3.
				int imgOffsetY = (event.height - targetImage.getBounds().height) / 2;
				event.gc.drawImage(targetImage, event.x + 8, event.y + imgOffsetY);
				
				// Centres the label in a 66px slot that starts 24px in, past the icon. For
				// example, a 30px-wide label gives 24 + (66-30)/2 = 42.
				int textOffsetX = 24 + (66 - event.gc.textExtent("Detail").x) / 2;
				int textOffsetY = (event.height - event.gc.textExtent("Detail").y) / 2;
				event.gc.drawText("Detail", event.x + textOffsetX, event.y + textOffsetY, true);
			}
		});
		btnDetail.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				GridData gd = null;
				// Selected gives the log 176px height with a 7px gap above it; deselected gives it
				// zero height and hides it. Changing only visibility would leave the grid space
				// unchanged.
				if(btnDetail.getSelection()) {
					gd = new GridData(SWT.FILL, SWT.FILL, true, false);
					gd.widthHint = 426;
					gd.heightHint = 176;
					gd.verticalIndent = 7;
					textLog.setLayoutData(gd);
					textLog.setVisible(true);
				} else {
					gd = new GridData(SWT.FILL, SWT.FILL, true, false);
					gd.widthHint = 426;
					gd.heightHint = 0;
					gd.verticalIndent = 0;
					textLog.setLayoutData(gd);
					textLog.setVisible(false);
				}
				// Packs the shell so the dialog grows or shrinks to fit the new log height.
				btnDetail.getParent().getShell().pack();
			}
		});
		// The button is hidden when there are no logs to show. Its grid cell is still kept,
		// because no exclude flag is set.
		if(progressLogs == null) {
			btnDetail.setVisible(false);
		}
	}
	
	/**
	 * Shown only in list mode. A custom-painted push button that returns to the list page; the
	 * detail page stays in the stack until the next rebuild disposes it.
	 */
	private void createBackButton(Composite parent) {
		btnBack = new Button(parent, SWT.PUSH);
		btnBack.setFont(uiRsrcHandler.getFont(FONT_SIZE_MIDDLE));
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, true);
		gd.widthHint = 90;
		gd.heightHint = 23;
		gd.horizontalIndent = 0;
		btnBack.setLayoutData(gd);
		btnBack.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				Image targetImage = imgBackButton;
				int imgOffsetY = (event.height - targetImage.getBounds().height) / 2;
				event.gc.drawImage(targetImage, event.x + 8, event.y + imgOffsetY);
				
				int textOffsetX = 24 + (66 - event.gc.textExtent("Detail").x) / 2;
				int textOffsetY = (event.height - event.gc.textExtent("Detail").y) / 2;
				event.gc.drawText("Back", event.x + textOffsetX, event.y + textOffsetY, true);
			}
		});
		btnBack.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				changeToTroubleListView();
			}
		});
	}
	
	/**
	 * The log viewer starts hidden with zero height. Only the Detail toggle gives it space.
	 */
	private void createLogViewer(Composite parent) {
		textLog = new StyledText(parent, SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.widthHint = 426;
		gd.heightHint = 0;
		gd.verticalIndent = 0;
		textLog.setLayoutData(gd);
		textLog.setFont(uiRsrcHandler.getFont(FONT_SIZE_SMALL));
		textLog.addLineBackgroundListener(new LineBackgroundListener() {
			@Override
			public void lineGetBackground(LineBackgroundEvent event) {
				StyledText tmpText = (StyledText)event.widget;
				// ERROR lines get the error colour whatever their parity. Other odd lines get the
				// stripe colour, and even lines leave lineBackground unset so they keep the
				// default. The bound check matters because the text ends with a newline, so the
				// last (empty) line index equals progressTypes.size().
				int line = tmpText.getLineAtOffset(event.lineOffset);
				if(line < progressTypes.size() && progressTypes.get(line) == LogType.ERROR) {
					event.lineBackground = errorColor;
				} else if (line % 2 == 0) {
					return;
				} else {
					event.lineBackground = oddRowColor;
				}
			}
		});
		textLog.setEditable(false);
		textLog.setVisible(false);
		textLog.setLineSpacing(16 - textLog.getLineHeight());
		if(progressLogs != null) {
			textLog.setText(generateCurrentLogString());
		}
	}
	
	/**
	 * Renders one text line per log line and adds exactly one progressTypes entry per line, so
	 * line indices in the viewer match list indices.
	 */
	private String generateCurrentLogString() {
		
		StringBuilder result = new StringBuilder("");
		
		for(ProgressLog log : progressLogs) {
			String msg = log.getMessage();
			LogType type = log.getType();
			
			if(msg.contains("\n")) {
				boolean firstMsg = true;
				// Continuation lines are indented two spaces and keep the entry's type. For
				// example, an ERROR log "Failed\nno space" becomes "Failed\n  no space\n" and adds
				// ERROR twice. split drops trailing empty pieces, so "a\n" yields one line.
				for(String splitMsg : msg.split("\n")) {
					if(firstMsg) {
						result.append(splitMsg).append("\n");
						progressTypes.add(type);
						firstMsg = false;
					} else {
						result.append("  ").append(splitMsg).append("\n");
						progressTypes.add(type);
					}
				}
			} else {
				result.append(msg).append("\n");
				progressTypes.add(type);
			}
		}
		
		return result.toString();
	}
	
	/**
	 * List page: search bar, error-code table and a Close row, top to bottom.
	 */
	private void createTroubleListComposites(Composite parent) {
		troubleListComposites = new Composite(parent, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 6;
		gridLayout.marginLeft = 8;
		gridLayout.marginRight = 8;
		gridLayout.marginBottom = 8;
		troubleListComposites.setLayout(gridLayout);
		
		createFilterSearchBar(troubleListComposites);
		createToubleListTable(troubleListComposites);
		createCloseButtonComposites(troubleListComposites);		
	}
	
	/**
	 * A bordered white box holding a search icon and a single-line filter field.
	 */
	private void createFilterSearchBar(Composite parent) {
		Composite container = new Composite(parent, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 426;
		gd.heightHint = 28;
		container.setLayoutData(gd);
		container.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		container.setLayout(gridLayout);
		
		Label searchImgLabel = new Label(container, SWT.NONE);
		gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gd.widthHint = 30;
		gd.heightHint = 26;
		searchImgLabel.setLayoutData(gd);
		searchImgLabel.setImage(imgSearchIcon);
		searchImgLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		
		textTroubleFilter = new Text(container, SWT.LEFT | SWT.SINGLE | SWT.ICON_SEARCH);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		textTroubleFilter.setLayoutData(gd);
		textTroubleFilter.setFont(uiRsrcHandler.getFont(FONT_SIZE_MIDDLE));
		textTroubleFilter.setEditable(true);
		textTroubleFilter.setEnabled(true);
		textTroubleFilter.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				// Enter is ignored. Every other key release, arrows included, refreshes the viewer
				// so the filter runs again with the current text.
				if(arg0.keyCode == SWT.KEYPAD_CR || arg0.keyCode == SWT.CR) {
					return;
				}
				troubleTableViewer.refresh();
			}
			
			@Override
			public void keyPressed(KeyEvent arg0) {
			}
		});
	}
	
	/**
	 * Table of error codes, filtered by the search field. A double-click on a row opens its detail
	 * page.
	 */
	private void createToubleListTable(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 426;
		gd.verticalIndent = 6;
		gd.heightHint = 130;
		container.setLayoutData(gd);
		
		int style = SWT.BORDER | SWT.V_SCROLL | SWT.RESIZE;
		if(PlatformUtil.isMacOS()) {
			style |= SWT.FULL_SELECTION;
		} else {
			style |= SWT.FULL_SELECTION;
		}
		troubleTableViewer = new TableViewer(container, style);
		// Hash lookup speeds mapping elements to table items; the elements are enum constants, so
		// identity equality applies.
		troubleTableViewer.setUseHashlookup(true);
		troubleTableViewer.setContentProvider(new TroubleTableContentProvider());
		Table table = troubleTableViewer.getTable();
		table.setVisible(true);
		table.setEnabled(true);
		table.setHeaderVisible(false);
		table.setLinesVisible(true);
		
		setTableColumn(container);
		
		troubleTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				// The first selected element may be null when the double-click lands with nothing
				// selected, so it is checked before use.
				ErrorController.ErrorCode selectedError = (ErrorController.ErrorCode)selection.getFirstElement();
				if(selectedError != null) {
					changeToTroubleShootingView(selectedError);
				}
			}
		});
		
		// The filter is given the search field, which the key listener's refresh reapplies.
		troubleTableViewer.addFilter(new TroubleSearchFilter(textTroubleFilter));
		// Only codes in the troubleshooting category are listed, in enum declaration order.
		ArrayList<ErrorController.ErrorCode> input = new ArrayList<>();
		for(ErrorController.ErrorCode err : ErrorController.ErrorCode.values()) {
			if(err.isTroubleShootingCategory()) {
				input.add(err);
			}
		}
		troubleTableViewer.setInput(input);
	}
	
	/**
	 * A TableColumnLayout must sit on the composite that holds only the table. One column with
	 * weight 100 takes all the width, never below COL_TROUBLE_WIDTH.
	 */
	private void setTableColumn(Composite parent) {
		TableColumnLayout columnLayout = new TableColumnLayout();
		
		TableViewerColumn troubleClmn = new TableViewerColumn(troubleTableViewer, SWT.LEFT);
		troubleClmn.setLabelProvider(new TroubleColumnLabelProvider());
		troubleClmn.getColumn().setWidth(COL_TROUBLE_WIDTH);
		columnLayout.setColumnData(troubleClmn.getColumn(), new ColumnWeightData(100, COL_TROUBLE_WIDTH));
		parent.setLayout(columnLayout);
	}
	
	/**
	 * Close row of the list page: a filler that grabs the width and a right-aligned Close button
	 * ending through the OK path.
	 */
	private void createCloseButtonComposites(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd.widthHint = 426;
		gd.heightHint = 23;
		gd.verticalIndent = 10;
		container.setLayoutData(gd);
		
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		container.setLayout(gridLayout);
		
		Composite dummy = new Composite(container, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 23;
		dummy.setLayoutData(gd);
		
		Button btnClose = new Button(container, SWT.PUSH);
		btnClose.setText("Close");
		btnClose.setFont(uiRsrcHandler.getFont(WizardUIResourceHandler.UIFont.FONT_SIZE_MIDDLE));
		gd = new GridData(SWT.FILL, SWT.CENTER, false, true);
		gd.widthHint = 90;
		gd.heightHint = 23;
		btnClose.setLayoutData(gd);
		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				okPressed();
			}
		});
	}
	
	protected void changeToTroubleShootingView(ErrorController.ErrorCode selectedError) {
		// The selected code is wrapped in a new UMException so the detail page reads its message,
		// cause and action the same way as a passed-in exception.
		this.exception = new UMException(selectedError);
		// hasTroubleList is true here, so the rebuilt page shows Back instead of Detail.
		createTroubleShootingComposites(mainComposites);
		
		stackLayout.topControl = troubleShootingComposites;
		// layout() is needed for the StackLayout to show the new topControl.
		mainComposites.layout();
	}
	
	protected void changeToTroubleListView() {
		// Shows the already-built list page again; the filter text and selection are kept.
		stackLayout.topControl = troubleListComposites;
		mainComposites.layout();
	}
	
	/**
	 * @wbp.parser.entryPoint
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Window title for every mode.
		newShell.setText("Inside Trouble Shooting");
	}
	
	/**
	 * Returning null drops the standard OK/Cancel bar, since each page builds its own buttons and
	 * calls okPressed or cancelPressed directly.
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		return null;
	}
}
