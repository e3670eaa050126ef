package org.ixvanix.packagemanager.ui.page.custom;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.ixvanix.manager.exception.ErrorController.ErrorCode;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFontSize;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIIcon;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIImage;

/**
 * Modal message box with an icon for its type, the message and Yes/No or a single OK button.
 * showDlg returns SWT.YES when the message is accepted (Yes or OK) and SWT.NO otherwise, closing
 * the window included. A CONFIRM_CHECK box also shows a check box and adds SWT.OK to the result
 * while it is checked.
 */
public class CustomMessageDialog extends Dialog {

	public enum DialogType {
		INFO, WARNING, ERROR, CONFIRM, CONFIRM_CHECK
	}

	private static final int MESSAGE_WIDTH = 380;
	private static final int MESSAGE_MAX_HEIGHT = 300;

	private WizardUIResourceHandler uiRsrcHandler = WizardUIResourceHandler.getInstance();

	private String title;
	private String message;
	private String checkLabel;
	private DialogType type;
	private boolean onlyOk;
	private boolean isCopyable;

	private Button checkButton;
	private boolean isChecked = false;

	private CustomMessageDialog(Shell parentShell, String title, String message, String checkLabel,
			DialogType type, boolean onlyOk, boolean isCopyable) {
		super(parentShell);
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		this.title = title;
		this.message = message;
		this.checkLabel = checkLabel;
		this.type = type;
		this.onlyOk = onlyOk;
		this.isCopyable = isCopyable;
	}

	/**
	 * @param onlyOk true shows a single OK button, false shows Yes and No
	 */
	public static int showDlg(Shell shell, String title, String message, DialogType type, boolean onlyOk) {
		return showDlg(shell, title, message, type, onlyOk, false);
	}

	/**
	 * @param isCopyable true shows the message in a scrollable text the user can select and copy
	 *            from, e.g. a list of commands
	 */
	public static int showDlg(Shell shell, String title, String message, DialogType type, boolean onlyOk,
			boolean isCopyable) {
		return new CustomMessageDialog(shell, title, message, null, type, onlyOk, isCopyable).show();
	}

	/**
	 * @param checkLabel the label of the check box shown by a CONFIRM_CHECK box
	 * @return SWT.YES or SWT.NO, plus SWT.OK while the check box is checked
	 */
	public static int showDlg(Shell shell, String title, String message, String checkLabel, DialogType type,
			boolean onlyOk) {
		return new CustomMessageDialog(shell, title, message, checkLabel, type, onlyOk, false).show();
	}

	/**
	 * Shows the message of the error code.
	 */
	public static void showError(Shell shell, String title, ErrorCode errorCode) {
		showDlg(shell, title, errorCode.getErrorMessage(), DialogType.ERROR, true);
	}

	private int show() {
		int result = (open() == OK) ? SWT.YES : SWT.NO;
		if (isChecked) {
			result |= SWT.OK;
		}
		return result;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
		newShell.setImage(uiRsrcHandler.getImage(UIIcon.ICON_MANAGER));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) container.getLayout();
		layout.numColumns = 2;
		layout.horizontalSpacing = 15;

		Label iconLabel = new Label(container, SWT.NONE);
		iconLabel.setImage(getIcon());
		iconLabel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));

		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, true);
		gd.widthHint = MESSAGE_WIDTH;
		if (isCopyable) {
			Text text = new Text(container, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL | SWT.BORDER);
			text.setText(message);
			text.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
			gd.heightHint = Math.min(text.computeSize(MESSAGE_WIDTH, SWT.DEFAULT).y, MESSAGE_MAX_HEIGHT);
			text.setLayoutData(gd);
			text.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		} else {
			Label label = new Label(container, SWT.WRAP);
			label.setText(message);
			label.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
			label.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));
			label.setLayoutData(gd);
		}

		if (type == DialogType.CONFIRM_CHECK && checkLabel != null) {
			new Label(container, SWT.NONE);
			checkButton = new Button(container, SWT.CHECK);
			checkButton.setText(checkLabel);
			checkButton.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		}
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (onlyOk) {
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		} else {
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.YES_LABEL, true);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.NO_LABEL, false);
		}
	}

	/**
	 * The check box is read before the dialog disposes it, whichever button closes it.
	 */
	@Override
	public boolean close() {
		if (checkButton != null && !checkButton.isDisposed()) {
			isChecked = checkButton.getSelection();
		}
		return super.close();
	}

	private Image getIcon() {
		switch (type) {
		case WARNING:
		case ERROR:
			return uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_WARNING_ICON);
		case CONFIRM:
		case CONFIRM_CHECK:
			return uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_QEUSTION_ICON);
		default:
			return uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_INFO_ICON);
		}
	}
}
