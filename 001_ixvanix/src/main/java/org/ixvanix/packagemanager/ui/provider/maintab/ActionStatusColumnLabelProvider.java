/*
 * Owner-draws the status word of each component row: getStatusText maps the component's install
 * state to a word, and paint draws it at the cell's left edge, centred vertically. Any state
 * without a word, INSTALL among them, maps to the empty string, and paint then draws nothing.
 */
package org.ixvanix.packagemanager.ui.provider.maintab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.packagemanager.ui.page.CommonTreeView;
import org.ixvanix.packagemanager.ui.provider.common.ComponentColumnLabelProvider;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFontSize;

/**
 * Status column of the component tree: what the component is or what is being done to it, e.g.
 * "Installed" or "Installing". A component not installed shows nothing.
 */
public class ActionStatusColumnLabelProvider extends ComponentColumnLabelProvider {

	private Font textFont;
	private Color textColor;

	public ActionStatusColumnLabelProvider(CommonTreeView treeView, int width) {
		super(treeView, width);
		WizardUIResourceHandler uiRsrcHandler = WizardUIResourceHandler.getInstance();
		// The font and colour are fetched once here and reused on every paint.
		textFont = uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL);
		textColor = uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58);
	}

	@Override
	protected void paint(Event event, Object element) {
		String text = getStatusText((Component) element);
		// The early return leaves the cell blank and leaves the GC's font and colour untouched.
		if (text.isEmpty()) {
			return;
		}
		Rectangle bounds = event.getBounds();
		event.gc.setFont(textFont);
		event.gc.setForeground(textColor);
		// Example: in a 30 pixel cell with text 17 pixels high, the text's top is at bounds.y + 6.
		int textY = bounds.y + (bounds.height - event.gc.textExtent(text).y) / 2;
		event.gc.drawText(text, bounds.x, textY, true);
	}

	private String getStatusText(Component component) {
		switch (component.getInstallState()) {
		// UNINSTALL is the state that gets the uninstall button in the action column, so here it
		// reads "Installed".
		case UNINSTALL:
			return "Installed";
		case UPDATE:
			return "Updatable";
		case INSTALLING:
			return "Installing";
		case UPDATING:
			return "Updating";
		case UNINSTALLING:
			return "Removing";
		// Every other state yields the empty string, which paint treats as nothing to draw.
		default:
			return "";
		}
	}
}
