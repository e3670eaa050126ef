package org.ixvanix.packagemanager.ui.provider.maintab;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.packagemanager.ui.page.CommonTreeView;
import org.ixvanix.packagemanager.ui.page.custom.CustomTableIconButton;
import org.ixvanix.packagemanager.ui.provider.common.ComponentColumnLabelProvider;

/**
 * License column of the component tree: the license button, shown for components with a
 * license. Clicking it opens the license text.
 */
public class LicenseColumnLabelProvider extends ComponentColumnLabelProvider {

	public LicenseColumnLabelProvider(CommonTreeView treeView, int width) {
		super(treeView, width);
	}

	@Override
	protected void paint(Event event, Object element) {
		Component component = (Component) element;
		CustomTableIconButton button = treeView.getLicenseButton((Item) event.item);
		button.setHidden(!component.hasLicense());
		drawButton(event, button);
	}
}
