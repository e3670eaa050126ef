package org.ixvanix.packagemanager.ui;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.packagemanager.ui.dialog.AuthenticationDialog;

/**
 * Proxy Authenticator
 */
public class UIProxyAuthenticator extends Authenticator {

	private Shell parentShell = null;

	private String userName = "";
	private String userPassword = "";
	private String message = "";

	public UIProxyAuthenticator(Shell parentShell, String message) {
		this.parentShell = parentShell;
		this.message = message;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {

		// The dialog shows host:port so the user knows which site is asking for credentials.
		final String requestingSite = getRequestingHost() + ":" + getRequestingPort();

		// The JDK may call this from a non-UI thread. syncExec runs the dialog on the display
		// thread and blocks until it closes, so the fields are set before the return below. The
		// shell given at start-up may be closed by then; the dialog then has the active shell.
		final Display display = Display.getDefault();
		display.syncExec(new Runnable() {
			public void run() {
				String displayMsg = message + "\n * Site: " + requestingSite;

				AuthenticationDialog dialog = new AuthenticationDialog(
						parentShell.isDisposed() ? display.getActiveShell() : parentShell, displayMsg);

				// Cancel leaves userName null, so no credentials are sent.
				userName = null;
				if (dialog.open() == Window.OK) {
					userName = dialog.getID();
					userPassword = dialog.getPassword();
				}
			}
		});

		if (userName == null) {
			return null;
		}
		return new PasswordAuthentication(userName,
				userPassword.toCharArray());

	}
}
