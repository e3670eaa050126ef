/*
 * Owner-draws the status column of the progress table, where a row shows an icon when its
 * component ended in an error or a cancellation. update runs before drawing and shows or hides the
 * per-row fail and cancel buttons that the parent view supplies. erase fills the background by the
 * same active/selection rules as the name column. paint then draws the chosen button's image into
 * the cell.
 */
package org.ixvanix.packagemanager.ui.provider.progresstab;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.pkg.Component.InstallState;
import org.ixvanix.packagemanager.ui.page.ProgressItem;
import org.ixvanix.packagemanager.ui.page.ProgressTableView;
import org.ixvanix.packagemanager.ui.page.custom.CustomTableIconButton;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;

/**
 * This class provides label of progress view's status column.
 */
public class ProgressStatusColumnLabelProvider extends OwnerDrawLabelProvider{

	/**
	 * Supplies the fail and cancel buttons held for each table item.
	 */
	private ProgressTableView parentView;
	private WizardUIResourceHandler uiRsrcHandler = WizardUIResourceHandler.getInstance();

	private Color activeColor;
	private Color inactiveColor;

	private Color selectBgColor;

	/**
	 * With an offset of 0, the status image's left edge sits on the cell's x.
	 */
	private static final int FAIL_BUTTON_X_OFFSET = 0;

	public ProgressStatusColumnLabelProvider(ProgressTableView parent) {
		super();
		parentView = parent;

		activeColor = uiRsrcHandler.getColor(UIColor.COLOR_PROGRESS_BG_ACTIVE);
		inactiveColor = uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE);

		selectBgColor = uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_PURE_SKY_BLUE);
	}

	@Override
	public void update(ViewerCell cell) {
		ProgressItem progressItem = (ProgressItem) cell.getElement();
		Component component = progressItem.getComponent();
		TableItem tableItem = (TableItem) cell.getItem();
		CustomTableIconButton btnFail = parentView.getFailMessageButton(tableItem);
		CustomTableIconButton btnCancel = parentView.getCancelMessageButton(tableItem);

		// A button is shown only when the component has an error and its monitor is done; a
		// UMException flagged as a cancel selects the cancel button.
		if(component.getError() != null &&
			progressItem.getMonitor().isDone()) {
			// Only the chosen button is unhidden; the other keeps whatever hidden state it already
			// had.
			if(component.getError() instanceof UMException
				&& ((UMException) component.getError()).isCancelException()) {
				// cancel button
				btnCancel.setHidden(false);
			} else {
				// error occur
				btnFail.setHidden(false);
			}
		} else {
			// With no error, or while the monitor is still running, both buttons are hidden.
			btnFail.setHidden(true);
			btnCancel.setHidden(true);
		}

		// The base update runs after the buttons are toggled, so the cell is drawn with the new
		// state.
		super.update(cell);
	}

	@Override
	protected void erase(Event event, Object element) {

		ProgressItem progressItem = (ProgressItem) element;
		TableItem item = (TableItem)event.item;
		Color oldBackground = event.gc.getBackground();

		if(progressItem.isActive()) {
			event.gc.setBackground(activeColor);
		} else {
			event.gc.setBackground(inactiveColor);
		}

		// Same precedence as the name column: the SWT selected flag overrides the active color,
		// and the "isSelect" flag is applied last.
		if((event.detail&SWT.SELECTED) != 0) {
			event.gc.setBackground(selectBgColor);
			event.detail&=~SWT.SELECTED;
		}


		if(item != null) {
			if(item.getData("isSelect") != null && (Boolean)item.getData("isSelect")) {
				event.gc.setBackground(selectBgColor);
			}
		}

		event.gc.fillRectangle(event.x, event.y, event.width, event.height);
		event.gc.setBackground(oldBackground);

		super.erase(event, element);
	}

	/**
	 * Empty, so the event's size stays as SWT supplied it and the row height comes from the other
	 * columns.
	 */
	@Override
	protected void measure(Event event, Object element) {}

	@Override
	protected void paint(Event event, Object element) {
		ProgressItem progressItem = (ProgressItem) element;

		Component component = progressItem.getComponent();
		TableItem tableItem = (TableItem) event.item;
		CustomTableIconButton btnFail = parentView.getFailMessageButton(tableItem);
		CustomTableIconButton btnCancel = parentView.getCancelMessageButton(tableItem);

		Image image = null;
		int imageOffsetX = 0;
		// A cancelled monitor draws the cancel image only once it is done and draws nothing before
		// that; otherwise any error draws the fail image, even while the monitor is not done.
		if(progressItem.getMonitor().isCanceled()) {
			if(progressItem.getMonitor().isDone()) {
					image = btnCancel.getImage();
					imageOffsetX = FAIL_BUTTON_X_OFFSET;
			}
		} else if(component.getError() != null) {
			image = btnFail.getImage();
			imageOffsetX = FAIL_BUTTON_X_OFFSET;
		} else {
			if(component.getInstallState() == InstallState.INSTALLING
					|| component.getInstallState() == InstallState.UPDATING
					|| component.getInstallState() == InstallState.UNINSTALLING) {
			}
		}

		if (image != null) {
			// Centers vertically using the cell bounds' height, while the x and y positions come
			// from the event's own coordinates.
			int imgOffsetY = (event.getBounds().height - image.getBounds().height) / 2;


			event.gc.drawImage(image, event.x + imageOffsetX, event.y + imgOffsetY);
		}

	}
}
