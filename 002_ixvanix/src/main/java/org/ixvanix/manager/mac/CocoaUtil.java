package org.ixvanix.manager.mac;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * macOS application menu. Must run on the display thread.
 */
public class CocoaUtil {

	/**
	 * The program has no About or Preferences window, so both items of the application menu are
	 * turned off. SWT keeps the system items, so they are disabled rather than removed. Does
	 * nothing where the platform has no application menu.
	 */
	public void hidePreferencesAndAboutMenuItems() {
		Menu systemMenu = Display.getDefault().getSystemMenu();
		if (systemMenu == null) {
			return;
		}

		for (MenuItem item : systemMenu.getItems()) {
			if (item.getID() == SWT.ID_ABOUT || item.getID() == SWT.ID_PREFERENCES) {
				item.setEnabled(false);
			}
		}
	}
}
