package org.ixvanix.packagemanager.ui.configuration;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.ixvanix.manager.core.model.ExtensionInformation;
import org.ixvanix.packagemanager.ui.page.custom.CustomTableIconButton;

/**
 * Activation column of the extension repository table: the check button of the row.
 */
class ExtRepoCheckboxColumnLabelProvider extends OwnerDrawLabelProvider {

	/** Item data key of the repository a row's check button was set from. */
	private static final String CHECK_INIT_KEY = "checkInitialized";

	private ExtensionConfigView view;

	ExtRepoCheckboxColumnLabelProvider(ExtensionConfigView view) {
		this.view = view;
	}

	/**
	 * A new row's button starts from the repository's saved activation. Later updates keep what
	 * the user has clicked since.
	 */
	@Override
	public void update(ViewerCell cell) {
		Item item = (Item) cell.getItem();
		ExtensionInformation extInfo = (ExtensionInformation) cell.getElement();
		if (item.getData(CHECK_INIT_KEY) != extInfo) {
			view.getCheckButton(item).setChecked(extInfo.getActivateStatus());
			item.setData(CHECK_INIT_KEY, extInfo);
		}
		super.update(cell);
	}

	@Override
	protected void measure(Event event, Object element) {
	}

	@Override
	protected void paint(Event event, Object element) {
		CustomTableIconButton button = view.getCheckButton((Item) event.item);
		Rectangle bounds = button.getBounds();
		if (bounds != null) {
			event.gc.drawImage(button.getImage(), bounds.x, bounds.y);
		}
	}
}
