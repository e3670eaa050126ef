package org.ixvanix.packagemanager.ui.provider.maintab;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.pkg.Component.InstallState;
import org.ixvanix.packagemanager.ui.page.CommonTreeView;
import org.ixvanix.packagemanager.ui.page.custom.CustomTableIconButton;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;

/**
 * Action column of the component tree: the install button for components not installed and for
 * groups that can be updated, the uninstall button for other installed ones. The two share the
 * cell, so the other one is hidden. A
 * button is disabled while its component is being worked on, and the install button also while
 * any component is being uninstalled.
 */
public class InstallColumnLabelProvider extends OwnerDrawLabelProvider {

	private CommonTreeView treeView;
	private int width;
	private Color selectBgColor;

	public InstallColumnLabelProvider(CommonTreeView treeView, int width) {
		this.treeView = treeView;
		this.width = width;
		selectBgColor = WizardUIResourceHandler.getInstance().getColor(UIColor.WIZARD_COLOR_PURE_SKY_BLUE);
	}

	@Override
	protected void erase(Event event, Object element) {
		if ((event.detail & SWT.SELECTED) != 0) {
			Color oldBackground = event.gc.getBackground();
			event.gc.setBackground(selectBgColor);
			event.gc.fillRectangle(event.getBounds());
			event.gc.setBackground(oldBackground);
			event.detail &= ~SWT.SELECTED;
		}
	}

	@Override
	protected void measure(Event event, Object element) {
		event.width = width;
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
				|| (state == InstallState.INSTALL && treeView.existsUninstallingComponent()));
		drawButton(event, button);
	}

	/**
	 * The button is drawn where it takes its clicks.
	 */
	private void drawButton(Event event, CustomTableIconButton button) {
		Rectangle bounds = button.getBounds();
		if (bounds != null) {
			event.gc.drawImage(button.getImage(), bounds.x, bounds.y);
		}
	}
}
