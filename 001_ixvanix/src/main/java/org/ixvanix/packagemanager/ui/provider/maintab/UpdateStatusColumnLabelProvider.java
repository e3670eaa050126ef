/*
 * Draws the update mark of each component row. The row's update button comes from the tree view
 * and is hidden unless the component's install state is UPDATE, then handed to drawButton. Because
 * the hidden flag is set again on every paint, the mark follows state changes whenever the row is
 * repainted.
 */
package org.ixvanix.packagemanager.ui.provider.maintab;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.pkg.Component.InstallState;
import org.ixvanix.packagemanager.ui.page.CommonTreeView;
import org.ixvanix.packagemanager.ui.page.custom.CustomTableIconButton;
import org.ixvanix.packagemanager.ui.provider.common.ComponentColumnLabelProvider;

/**
 * Update column of the component tree: the update mark, shown for components a newer version can
 * be installed for.
 */
public class UpdateStatusColumnLabelProvider extends ComponentColumnLabelProvider {

	public UpdateStatusColumnLabelProvider(CommonTreeView treeView, int width) {
		super(treeView, width);
	}

	@Override
	protected void paint(Event event, Object element) {
		Component component = (Component) element;
		CustomTableIconButton button = treeView.getUpdateButton((Item) event.item);
		button.setHidden(component.getInstallState() != InstallState.UPDATE);
		drawButton(event, button);
	}
}
