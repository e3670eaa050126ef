/*
 * Shows a modal message box built on the JFace Dialog, whose type picks the icon and button
 * labels. createDialogArea replaces the default layout with a FormLayout. It then places the
 * content area, a splitter line and the buttons at fixed rectangles taken from the resource
 * handler. createButtonBar returns null, so these hand-placed buttons are the dialog's only
 * buttons. configureShell gives the shell the size of the handler's dialog rectangle and centres
 * it over the parent shell when there is one.
 */
package org.ixvanix.uninstaller.ui.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFontSize;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIImage;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UISize;

public class CustomMessageBoxDialog extends Dialog
{
	/**
	 * YES and OK share 0, and NO and CANCEL share 1. These match the return codes that JFace's
	 * okPressed and cancelPressed leave for open(), so a caller can test the result the same way
	 * whichever labels were shown.
	 */
	public static final int YES = 0;
	public static final int NO = 1;

	public static final int OK = 0;
	public static final int CANCEL = 1;

	/**
	 * Supplies every color, font, image and rectangle used here, so the fixed layout depends
	 * entirely on its rectangles.
	 */
	private WizardUIResourceHandler uiResource;

	private String title;
	private String msg;

	/**
	 * A null type is handled like INFO: the info icon and a single OK button.
	 */
	private DialogType dlgType;

	public static enum DialogType {
		INFO,
		NOTIFY_OK,
		NOTIFY_YES,
		WARNING,
		ERROR,
		QESTION,
	};

	/**
	 * When true, the second button is dropped even for types that would show Yes and No.
	 */
	private boolean onlyOk;
	

	public CustomMessageBoxDialog(Shell parentShell, WizardUIResourceHandler uiResource, String title, String msg, DialogType dlgType, boolean onlyOk)
	{
		super(parentShell);

		// No SWT.CLOSE flag is given, so the title bar has no close box and the dialog blocks the
		// rest of the application while open.
		setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);

		this.uiResource = uiResource;
		
		this.title = title;
		this.msg = msg;
		this.dlgType = dlgType;
		this.onlyOk = onlyOk;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// JFace returns a composite set up for GridLayout. Swapping in a FormLayout lets each
		// child be placed by absolute FormData offsets from the container's edge.
		Composite container = (Composite)super.createDialogArea(parent);
		container.setBackground(uiResource.getColor(UIColor.WIZARD_COLOR_WHITE));
		container.setLayout(new FormLayout());

		// create content
		createContent(container);

		// create line
		createLine(container);

		// Button
		createButton(container);

		return container;
	}

	private void createContent(Composite composite)
	{
		Composite contentArea = new Composite(composite, SWT.NONE);
		contentArea.setBackground(uiResource.getColor(UIColor.WIZARD_COLOR_WHITE));
		// The rectangle's x and y become offsets from the container's left and top, and its width
		// and height fix the area's size.
		Rectangle contentAreaBounds = uiResource.getRect(UISize.WIZARD_SIZE_MESSAGEBOX_DIALOG_CONTENT);
		FormData contentAreaFormData = new FormData();
		contentAreaFormData.left = new FormAttachment(composite, contentAreaBounds.x, SWT.LEFT);
		contentAreaFormData.top = new FormAttachment(composite, contentAreaBounds.y, SWT.LEFT);
		contentAreaFormData.width = contentAreaBounds.width;
		contentAreaFormData.height = contentAreaBounds.height;
		contentArea.setLayoutData(contentAreaFormData);
		// Children inherit the white background, so the icon canvas and the text do not paint the
		// default gray.
		contentArea.setBackgroundMode(SWT.INHERIT_DEFAULT);

		// The grid has two columns, icon then text. If the handler returns no image, no icon is
		// added and the text takes the first cell.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginBottom = 0;
		contentArea.setLayout(gridLayout);
			{
				// INFO, NOTIFY_OK, NOTIFY_YES and null show the info icon. WARNING and ERROR share
				// the warning icon, and QESTION shows the question icon.
				Image iconImage = null;
				if(dlgType == null) {
					iconImage = uiResource.getImage(UIImage.WIZARD_IMAGE_INFO_ICON);
				} else if(dlgType == DialogType.INFO) {
					iconImage = uiResource.getImage(UIImage.WIZARD_IMAGE_INFO_ICON);
				} else if(dlgType == DialogType.NOTIFY_OK) {
					iconImage = uiResource.getImage(UIImage.WIZARD_IMAGE_INFO_ICON);
				} else if(dlgType == DialogType.NOTIFY_YES) {
					iconImage = uiResource.getImage(UIImage.WIZARD_IMAGE_INFO_ICON);
				} else if(dlgType == DialogType.WARNING) {
					iconImage = uiResource.getImage(UIImage.WIZARD_IMAGE_WARNING_ICON);
				} else if(dlgType == DialogType.ERROR) {
					iconImage = uiResource.getImage(UIImage.WIZARD_IMAGE_WARNING_ICON);
				} else if(dlgType == DialogType.QESTION) {
					iconImage = uiResource.getImage(UIImage.WIZARD_IMAGE_QEUSTION_ICON);
				}

				if(iconImage != null) {
					// The canvas serves only to display the icon. Its size hints equal the image
					// bounds, so the icon is drawn at natural size, right-aligned in its cell next
					// to the text.
					IMButton ibm = new IMButton(contentArea, SWT.DOUBLE_BUFFERED);
					GridData iconGriddata = new GridData(SWT.RIGHT, SWT.CENTER, true, true);
					iconGriddata.widthHint = iconImage.getBounds().width;
					iconGriddata.heightHint = iconImage.getBounds().height;
					ibm.setLayoutData(iconGriddata);
					ibm.setImage(iconImage);
				}
			}
			{
				Rectangle textBounds = uiResource.getRect(UISize.WIZARD_SIZE_MESSAGEBOX_DIALOG_CONTENT_TEXT);
				// A read-only StyledText wraps long messages at the width hint. msg must not be
				// null, because StyledText rejects null text.
				StyledText textArea = new StyledText(contentArea, SWT.MULTI|SWT.WRAP);
				textArea.setText(msg);
				GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, true, true);
				// Only the width is hinted, so the height follows the wrapped line count within
				// the content area's fixed height.
				gridData.widthHint = textBounds.width;
				textArea.setLayoutData(gridData);
				textArea.setFont(uiResource.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.BOLD));
				textArea.setAlignment(SWT.LEFT);
				textArea.setEditable(false);
				// Removing the caret hides the insertion cursor in the read-only text.
				textArea.setCaret(null);
				// The arguments are left, top, right and bottom, so the rectangle's x sets the
				// left margin and its y sets the bottom margin.
				textArea.setMargins(textBounds.x,0,0,textBounds.y);
			}
	}

	private void createLine(Composite composite)
	{
		// The empty composite's background color is what draws the line, and the rectangle's
		// height sets its thickness.
		Composite splitterContainer = new Composite(composite, SWT.DOUBLE_BUFFERED);
		Rectangle lineBounds = uiResource.getRect(UISize.WIZARD_SIZE_MESSAGEBOX_DIALOG_LINE);
		FormData splitterFormData = new FormData();
		splitterFormData.left = new FormAttachment(composite, lineBounds.x, SWT.LEFT);
		splitterFormData.top = new FormAttachment(composite, lineBounds.y, SWT.LEFT);
		splitterFormData.width = lineBounds.width;
		splitterFormData.height = lineBounds.height;
		splitterContainer.setLayoutData(splitterFormData);
		splitterContainer.setLayout(new FormLayout());
		splitterContainer.setBackground(uiResource.getColor(UIColor.WIZARD_COLOR_LINE_SPLITTER));
	}
	private void createButton(Composite composite)
	{
		String okString = null;
		String cancelString = null;

		// NOTIFY_YES, WARNING and QESTION give Yes and No, and every other case gives OK alone.
		// Every enum value and null is covered, so okString is never null. For example, WARNING
		// with onlyOk set gives a single "Yes" button.
		if(dlgType == null) {
			okString = "OK";
		} else if(dlgType == DialogType.INFO) {
			okString = "OK";
		} else if(dlgType == DialogType.NOTIFY_OK) {
			okString = "OK";
		} else if(dlgType == DialogType.NOTIFY_YES) {
			okString = "Yes";
			cancelString = "No";
		} else if(dlgType == DialogType.WARNING) {
			okString = "Yes";
			cancelString = "No";
		} else if(dlgType == DialogType.ERROR) {
			okString = "OK";
		} else if(dlgType == DialogType.QESTION) {
			okString = "Yes";
			cancelString = "No";
		}

		if(onlyOk) {
			cancelString = null;
		}

		Font buttonFont = uiResource.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL);

		// OK Button
		Button okButton = new Button(composite, SWT.PUSH);
		okButton.setText(okString);
		okButton.setFont(buttonFont);
		Rectangle okBounds = uiResource.getRect(UISize.WIZARD_SIZE_MESSAGEBOX_DIALOG_OK_BUTTON);
		FormData okFormData = new FormData();
		okFormData.left = new FormAttachment(composite, okBounds.x, SWT.LEFT);
		okFormData.top = new FormAttachment(composite, okBounds.y, SWT.LEFT);
		okFormData.width = okBounds.width;
		okFormData.height = okBounds.height;
		okButton.setLayoutData(okFormData);
		// Clicking or default-selecting the button calls okPressed, which sets the return code to
		// OK (0) and closes the dialog.
		okButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				okPressed();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				okPressed();
			}
		});

		// When there is no cancel button, the OK button keeps its own rectangle and is not moved.
		if(cancelString != null) {
			// Cancel Button
			Button cancelButton = new Button(composite, SWT.PUSH);
			cancelButton.setText(cancelString);
			cancelButton.setFont(buttonFont);
			Rectangle cancelBounds = uiResource.getRect(UISize.WIZARD_SIZE_MESSAGEBOX_DIALOG_CANCEL_BUTTON);
			FormData cancelFormData = new FormData();
			cancelFormData.left = new FormAttachment(composite, cancelBounds.x, SWT.LEFT);
			cancelFormData.top = new FormAttachment(composite, cancelBounds.y, SWT.LEFT);
			cancelFormData.width = cancelBounds.width;
			cancelFormData.height = cancelBounds.height;
			cancelButton.setLayoutData(cancelFormData);
			// cancelPressed sets the return code to CANCEL (1) and closes the dialog.
			cancelButton.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					cancelPressed();
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					cancelPressed();
				}
			});
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);

		Shell parentShell = null;

		// With no parent shell, getParent() returns null and the call throws. The exception is
		// swallowed, so parentShell stays null and the absolute bounds below are used.
		try {
			parentShell = newShell.getParent().getShell();
		} catch(Exception e) {
		}

		Rectangle bounds = uiResource.getRect(UISize.WIZARD_SIZE_MESSAGEBOX_DIALOG);

		if(parentShell != null) {
			Rectangle pBounds = parentShell.getBounds();
			// The dialog is centred on the parent. For example, a parent at (100,50) sized 800x600
			// and a 400x200 dialog give x = 100+400-200 = 300 and y = 50+300-100 = 250.
			newShell.setBounds(pBounds.x + pBounds.width/2 - bounds.width/2,
					           pBounds.y + pBounds.height/2 - bounds.height/2,
					           bounds.width,
					           bounds.height);
		} else {
			newShell.setBounds(bounds);
		}
		// The set width is the client area's: SWT counts the window trim it has measured (on X
		// without a window manager it can learn 100 pixels) in the shell's width.
		newShell.setSize(bounds.width + newShell.getSize().x - newShell.getClientArea().width, bounds.height);
	}


	@Override
	protected Control createButtonBar(Composite parent) {
		// Returning null skips the standard JFace button bar, because createButton already places
		// the buttons inside the dialog area.
		return null;
	}
}
