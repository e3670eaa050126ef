package org.ixvanix.packagemanager.ui.provider.maintab;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.pkg.Component.InstallState;
import org.ixvanix.packagemanager.ui.page.CommonTreeView;
import org.ixvanix.packagemanager.ui.page.custom.CustomTableIconButton;
import org.ixvanix.packagemanager.ui.provider.common.ComponentColumnLabelProvider;

/**
 * Action column of the component tree: the install button for components not installed and for
 * groups that can be updated, the uninstall button for other installed ones. The two share the
 * cell, so the other one is hidden. A
 * button is disabled while its component is being worked on, and the install button also while
 * any component is being uninstalled.
 */
public class InstallColumnLabelProvider extends ComponentColumnLabelProvider {

	public InstallColumnLabelProvider(CommonTreeView treeView, int width) {
		super(treeView, width);
	}

	@Override
	protected void paint(Event event, Object element) {
		Component component = (Component) element;
		Item item = (Item) event.item;
		CustomTableIconButton installButton = treeView.getInstallButton(item);
		CustomTableIconButton uninstallButton = treeView.getUninstallButton(item);
		InstallState state = component.getInstallState();

		boolean isInstall = state == InstallState.INSTALL || state == InstallState.INSTALLING
				|| (state == InstallState.UPDATE && component.hasChildren());
		installButton.setHidden(!isInstall);
		uninstallButton.setHidden(isInstall);

		CustomTableIconButton button = isInstall ? installButton : uninstallButton;
		boolean isWorking = state == InstallState.INSTALLING || state == InstallState.UPDATING
				|| state == InstallState.UNINSTALLING;
		button.setDisabled(isWorking
				|| (isInstall && treeView.existsUninstallingComponent()));
		drawButton(event, button);
	}
}
