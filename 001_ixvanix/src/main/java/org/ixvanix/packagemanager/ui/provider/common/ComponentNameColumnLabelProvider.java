/*
 * Owner-draws the name cell of each component row: the row's profile icon at the cell's left edge,
 * then the display name after it, both centred vertically. measure reports a fixed height for each
 * row, and paint asks the tree view for the icon that belongs to the row's item.
 */
package org.ixvanix.packagemanager.ui.provider.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.packagemanager.ui.page.CommonTreeView;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFontSize;

/**
 * Name column of the component tree: the profile icon of the item, then the display name. This
 * column also sets the row height of the tree.
 */
public class ComponentNameColumnLabelProvider extends ComponentColumnLabelProvider {

	/**
	 * Height given to each measure event; the icon and the text are centred within it.
	 */
	private static final int ROW_HEIGHT = 30;
	/**
	 * Gap in pixels between the icon's right edge and the start of the text.
	 */
	private static final int TEXT_MARGIN = 6;

	private WizardUIResourceHandler uiRsrcHandler = WizardUIResourceHandler.getInstance();
	private Font textFont;
	private Color textColor;

	public ComponentNameColumnLabelProvider(CommonTreeView treeView) {
		super(treeView, 0);
		// The font and colour are fetched once from the shared handler and reused on every paint.
		textFont = uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL);
		textColor = uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58);
	}

	@Override
	protected void measure(Event event, Object element) {
		event.height = ROW_HEIGHT;
	}

	@Override
	protected void paint(Event event, Object element) {
		Component component = (Component) element;
		Rectangle bounds = event.getBounds();
		Image image = treeView.getProfileIconImage((Item) event.item).getImage();
		Rectangle imageBounds = image.getBounds();
		// Centring example: in a 30 pixel cell with a 16 pixel icon, the icon's top lands at
		// bounds.y + 7, since integer division drops the half pixel.
		event.gc.drawImage(image, bounds.x, bounds.y + (bounds.height - imageBounds.height) / 2);

		String name = component.getDisplayName();
		event.gc.setFont(textFont);
		event.gc.setForeground(textColor);
		// The text height is measured after setFont, so it reflects the font the text is drawn in.
		int textY = bounds.y + (bounds.height - event.gc.textExtent(name).y) / 2;
		// The text starts at the icon's width plus 6 pixels; true draws it without a background,
		// so the row's own background shows through.
		event.gc.drawText(name, bounds.x + imageBounds.width + TEXT_MARGIN, textY, true);
	}
}
