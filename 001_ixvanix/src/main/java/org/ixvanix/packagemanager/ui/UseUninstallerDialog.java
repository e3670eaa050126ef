/*
 * A modal dialog that asks whether to go on with the Package Manager or the SDK Uninstaller. It
 * keeps the answer in a field that the caller reads through getSelectionResult after the dialog
 * closes. It swaps the standard button bar for one "Continue" button and ignores shell-close
 * requests, so pressing Continue is the only way out. The radio-button listeners update the field,
 * starting from the Package Manager choice. createDialogArea builds the widgets top to bottom with
 * spacer composites between them.
 */
package org.ixvanix.packagemanager.ui;

import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.manager.util.Log;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFont;

/**
 * This class is dialog that is used to select runnable program between Package
 * Manager and Uninstaller.
 */
public class UseUninstallerDialog extends Dialog {

	private WizardUIResourceHandler uiRsrcHandler;
	private Button okButton;

	/**
	 * Starts false to match the Package Manager radio button, which is selected at first. If the
	 * user just presses Continue, the result is therefore "no uninstaller".
	 */
	private boolean useUninstaller = false;
	private static final Logger logger = Log.getLogger(UseUninstallerDialog.class);

	public UseUninstallerDialog(Shell parentShell) {
		// The default style leaves out SWT.CLOSE, so the title bar has no close button.
		this(parentShell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
	}

	public UseUninstallerDialog(Shell parentShell,
			int shellStyle) {
		super(parentShell);

		uiRsrcHandler = WizardUIResourceHandler.getInstance();
		setShellStyle(shellStyle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite compo = new Composite(parent, SWT.NULL);
		GridLayout gl = new GridLayout(1, false);
		compo.setLayout(gl);

		// Order matters: okButton is assigned only in createOKButton, after the radio buttons
		// exist. Their listeners touch it only when clicked, which happens after this method
		// returns.
		this.setTitle();
		this.createInfoArea(compo);
		this.createDummyArea(compo, 5);
		this.createRadioButtons(compo);
		this.createDummyArea(compo, 20);
		this.createOKButton(compo);
		this.createDummyArea(compo, 3);

		return compo;
	}

	private void setTitle() {
		getShell().setText("Package Manager Information");
	}

	/**
	 * Returning null stops Dialog from building its usual OK and Cancel buttons. The Continue
	 * button made below takes their place.
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		return null;
	}

	/**
	 * With false, closing the window from the title bar or with Escape does nothing. The dialog
	 * can end only through okPressed.
	 */
	@Override
	protected boolean canHandleShellCloseEvent() {
		return false;
	}

	private void createInfoArea(Composite composite) {
		GridData bgd = new GridData(SWT.FILL, SWT.FILL, true, false);
		bgd.widthHint = 380;

		Label info = new Label(composite, SWT.WRAP);
		info.setText(Messages.SELECT_PROGRAM_TO_LAUNCH);
		info.setFont(uiRsrcHandler.getFont(UIFont.FONT_SIZE_MIDDLE));
		info.setLayoutData(bgd);
	}

	/**
	 * An empty composite used as a vertical spacer, heightHint pixels high, that also takes any
	 * extra space.
	 */
	private void createDummyArea(Composite parent, int height) {

		Composite dummy = new Composite(parent, SWT.NULL);
		GridData dData = new GridData(SWT.FILL, SWT.FILL, true, true);
		dData.heightHint = height;
		dummy.setLayoutData(dData);
	}

	private void createRadioButtons(Composite composite) {

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);

		Button btnRunManager = new Button(composite, SWT.RADIO);
		btnRunManager.setText("Package Manager");
		btnRunManager.setFont(uiRsrcHandler.getFont(UIFont.FONT_SIZE_MIDDLE));
		// SWT radio buttons that share a parent behave as one group, so selecting one clears the
		// other.
		btnRunManager.setSelection(true);
		btnRunManager.setEnabled(true);
		btnRunManager.setLayoutData(gd);

		btnRunManager.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("User select running Package Manager.");
				
				useUninstaller = false;
				okButton.setEnabled(true);
			}
		});

		// A fresh GridData is needed here, because SWT layout data must not be shared between
		// controls.
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);

		Button btnRunUninstaller = new Button(composite, SWT.RADIO);
		btnRunUninstaller.setText("SDK Uninstaller");
		btnRunUninstaller.setFont(uiRsrcHandler.getFont(UIFont.FONT_SIZE_MIDDLE));
		btnRunUninstaller.setSelection(false);
		btnRunUninstaller.setEnabled(true);
		btnRunUninstaller.setLayoutData(gd);

		btnRunUninstaller.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("User select running uninstaller");
				
				useUninstaller = true;
				okButton.setEnabled(true);
			}
		});
	}

	private void createOKButton(Composite compo) {
		GridData gd = new GridData(SWT.RIGHT, SWT.FILL, false, false);
		gd.widthHint = 120;
		gd.heightHint = 25;

		okButton = new Button(compo, SWT.PUSH);
		okButton.setText("Continue");
		okButton.setFont(uiRsrcHandler.getFont(UIFont.FONT_SIZE_MIDDLE));
		okButton.setLayoutData(gd);

		okButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// okPressed sets the return code to OK and closes the dialog, just as the standard
				// OK button would.
				okPressed();
			}
		});
	}

	/**
	 * Returns true only if the SDK Uninstaller radio button was the last one selected.
	 */
	public boolean getSelectionResult() {
		return this.useUninstaller;
	}

}
