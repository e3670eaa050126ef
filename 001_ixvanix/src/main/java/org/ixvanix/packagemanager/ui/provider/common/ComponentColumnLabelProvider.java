package org.ixvanix.packagemanager.ui.provider.common;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.ixvanix.packagemanager.ui.page.CommonTreeView;
import org.ixvanix.packagemanager.ui.page.custom.CustomTableIconButton;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;

/**
 * Base of the component tree's columns: each cell is the column's width, and selected rows get the
 * light selection colour, so the dark text stays readable.
 */
public abstract class ComponentColumnLabelProvider extends OwnerDrawLabelProvider {

	protected CommonTreeView treeView;
	private int width;
	private Color selectBgColor;

	protected ComponentColumnLabelProvider(CommonTreeView treeView, int width) {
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

	/**
	 * The button is drawn where it takes its clicks.
	 */
	protected void drawButton(Event event, CustomTableIconButton button) {
		Rectangle bounds = button.getBounds();
		if (bounds != null) {
			event.gc.drawImage(button.getImage(), bounds.x, bounds.y);
		}
	}
}
