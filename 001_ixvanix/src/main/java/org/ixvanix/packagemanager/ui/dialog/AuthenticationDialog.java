/*
 * Modal JFace dialog that asks for an ID and a password, shown where a proxy server needs
 * credentials. The constructor stores a prompt. createDialogArea lays out an icon, the prompt and
 * two text fields, and each field's modify listener copies its text into id or pw and enables OK
 * only when both are non-empty. okPressed checks both values again: if either is empty it shows a
 * warning and keeps the dialog open, otherwise it closes it. Callers read getID and getPassword
 * after open returns.
 */
package org.ixvanix.packagemanager.ui.dialog;

import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.ixvanix.packagemanager.ui.page.custom.CustomMessageDialog;
import org.ixvanix.packagemanager.ui.page.custom.CustomMessageDialog.DialogType;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFont;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIIcon;

/**
 * Authentication dialog
 *
 */
public class AuthenticationDialog extends Dialog {

    /**
     * Shared singleton that supplies the icon and fonts; it is fetched once in the constructor.
     */
    private WizardUIResourceHandler uiRsrcHandler;

    private Text idText;
    private Text pwText;
    /**
     * Both start empty rather than null, so the isEmpty checks in the listeners and in okPressed
     * work before any typing; afterwards they mirror the two text fields.
     */
    private String id = "";//$NON-NLS-1$
    private String pw = "";//$NON-NLS-1$
    /**
     * Prompt shown above the fields; createDialogArea reads it once, when it builds messageLabel.
     */
    private String message = ""; //$NON-NLS-1$
    private Label messageLabel;


    /**
     * A Constructor of AuthenticationDialog
     *
     * @param parentShell
     * @param message
     */
    public AuthenticationDialog(Shell parentShell, String message) {
        super(parentShell);
        // SWT.CLOSE is absent, so the title bar has no close box.
        setShellStyle(SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
        uiRsrcHandler = WizardUIResourceHandler.getInstance();
        this.message = message;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        // Three columns: the first row holds the icon, with the message spanning two columns; the
        // next two rows put each caption across two columns and its text field in the third.
        container.setLayout(new GridLayout(3, false));

        Label iconLabel = new Label(container, SWT.CENTER);
        iconLabel.setImage(uiRsrcHandler.getImage(UIIcon.ICON_LOGIN));
        GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, true);
        iconLabel.setLayoutData(gd);

        messageLabel = new Label(container, SWT.WRAP);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.heightHint = 32;
        gd.horizontalSpan = 2;
        messageLabel.setLayoutData(gd);
        // A null or empty prompt falls back to a generic request for ID and password.
        if(message != null && !message.isEmpty()) {
            messageLabel.setText(message);
        } else {
            messageLabel.setText("ID/Password required"); //$NON-NLS-1$
        }
        messageLabel.setFont(uiRsrcHandler.getFont(UIFont.FONT_SIZE_MIDDLE));

        Label idLabel = new Label(container, SWT.NONE);
        idLabel.setAlignment(SWT.RIGHT);
        idLabel.setText("ID :"); //$NON-NLS-1$
        gd = new GridData(SWT.FILL, SWT.FILL, false, false);
        gd.widthHint = 74;
        gd.horizontalSpan = 2;
        idLabel.setLayoutData(gd);
        idLabel.setFont(uiRsrcHandler.getFont(UIFont.FONT_SIZE_MIDDLE));

        idText = new Text(container, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.widthHint = 183;
        gd.heightHint = 10;
        idText.setLayoutData(gd);
        idText.setFont(uiRsrcHandler.getFont(UIFont.FONT_SIZE_MIDDLE));
        idText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent arg0) {
                // id and pw only change when their own field is modified, so each listener
                // re-evaluates both values to decide whether OK is enabled.
                id = idText.getText();
                if (!id.isEmpty() && !pw.isEmpty()) {
                    setOKButtonEnabled(true);
                } else {
                    setOKButtonEnabled(false);
                }
            }

        });

        Label passwordLabel = new Label(container, SWT.NONE);
        passwordLabel.setAlignment(SWT.RIGHT);
        passwordLabel.setText("Password :"); //$NON-NLS-1$
        gd = new GridData(SWT.FILL, SWT.FILL, false, false);
        gd.widthHint = 74;
        gd.horizontalSpan = 2;
        gd.heightHint = 10;
        passwordLabel.setLayoutData(gd);
        passwordLabel.setFont(uiRsrcHandler.getFont(UIFont.FONT_SIZE_MIDDLE));

        // SWT.PASSWORD masks the typed characters on screen; getText still returns the plain text.
        pwText = new Text(container, SWT.BORDER | SWT.PASSWORD);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.widthHint = 183;
        gd.heightHint = 10;
        pwText.setLayoutData(gd);
        pwText.setFont(uiRsrcHandler.getFont(UIFont.FONT_SIZE_MIDDLE));
        pwText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent arg0) {
                // Applies the same both-fields rule as the ID listener, using id as that listener
                // last stored it.
                pw = pwText.getText();
                if (!id.isEmpty() && !pw.isEmpty()) {
                    setOKButtonEnabled(true);
                } else {
                    setOKButtonEnabled(false);
                }
            }

        });

        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The superclass creates the OK and Cancel buttons; they are then relabelled and given the
        // middle-size font.
        super.createButtonsForButtonBar(parent);
        Button okBtn = getButton(OK);
        okBtn.setText("OK"); //$NON-NLS-1$
        okBtn.setFont(uiRsrcHandler.getFont(UIFont.FONT_SIZE_MIDDLE));
        // Recomputes each button's width hint so it fits the new text and font.
        setButtonLayoutData(okBtn);
        Button cancelBtn = getButton(CANCEL);
        cancelBtn.setText("Cancel"); //$NON-NLS-1$
        cancelBtn.setFont(uiRsrcHandler.getFont(UIFont.FONT_SIZE_MIDDLE));
        setButtonLayoutData(cancelBtn);
    }

    private void setOKButtonEnabled(boolean isEnabled) {
        // getButton returns null until the button bar exists; the modify listeners only fire once
        // the dialog is open, after the bar is built.
        getButton(OK).setEnabled(isEnabled);
    }

    @Override protected void okPressed() {
        // The listeners are the only code that toggles OK, so the button is still enabled in an
        // untouched dialog and can reach here with empty values; the warning is shown and the
        // dialog stays open.
        if (id.isEmpty() || pw.isEmpty()) {
            CustomMessageDialog.showDlg(
                    getShell(),
                    "Input ID/PW",  //$NON-NLS-1$
                    "The proxy server requires ID/PASSWORD. Input your ID/PASSWORD."  //$NON-NLS-1$
                    , DialogType.WARNING, true);
            return;
        }
        // close() is called directly rather than super.okPressed(); open() then gives the return
        // code's first value, OK, while Cancel sets CANCEL.
        close();
    }

    /**
     * Get ID
     * @return
     */
    public String getID() {
        // Empty string until the field is edited; the value stays set even after Cancel, so
        // callers check open()'s result first.
        return id;
    }

    /**
     * Get Password
     * @return
     */
    public String getPassword() {
        // Returned exactly as typed, not masked.
        return pw;
    }
    
    /**
     * set url
     * @param url
     */
    public void setURL(URL url) {
        // A null URL leaves the current message unchanged.
        if(url != null) {
            message = "Please input user account for connecting \"" + url.toExternalForm() + "\".";
            // The label exists only after createDialogArea; before that, the stored message is
            // what the label shows once it is built.
            if (messageLabel != null) {
                messageLabel.setText(message);
            }
        }
    }
    
    /**
     * set message
     *
     * @param message
     */
    public void setMessage(String message) {
        // Null is ignored, so message never becomes null; only the field is updated here, not the
        // label.
        if(message == null) {
            return;
        }
        this.message = message;
    }

    /**
     * Set warning Message
     *
     * @param message
     */
    public void setWarningMessage(String message) {
        // Has the same effect as setMessage: it replaces the stored prompt and ignores null.
        if(message == null) {
            return;
        }
        this.message = message;
    }
}
