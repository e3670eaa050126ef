/*
 * Abstract base for the tab pages of PackageManagerMainWindow. It holds the owning window and the
 * shared resource handler, and each subclass supplies reload, refresh, update-all and its
 * CommonTreeView.
 */
package org.ixvanix.packagemanager.ui.page;

import org.eclipse.swt.widgets.Composite;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;

public abstract class CommonTabView extends Composite {
    /**
     * Package-private so subclasses in this package can read fonts and colors without fetching the
     * singleton again.
     */
    WizardUIResourceHandler uiRsrcHandler = WizardUIResourceHandler.getInstance();

    protected PackageManagerMainWindow mainWindow;

    public CommonTabView(Composite parent, int style, PackageManagerMainWindow mainWindow) {
        super(parent, style);
        this.mainWindow = mainWindow;
    }

    public PackageManagerMainWindow getMainWindow() {
        return mainWindow;
    }

    public abstract void reload(boolean isReload);

    public abstract CommonTreeView getTreeView();

    public abstract void runUpdateAll();

    public abstract void refresh(boolean isRefresh);

}
