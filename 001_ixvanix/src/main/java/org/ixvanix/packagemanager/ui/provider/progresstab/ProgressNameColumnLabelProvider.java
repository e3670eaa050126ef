/*
 * Owner-draws the name column of the progress table, so each row shows a background fill, an icon
 * for the root component's profile type and a display name. The images, font and colors are
 * fetched once in the constructor from the shared resource handler and reused for every cell. For
 * each row, erase fills the background before paint draws the icon and then the text, and measure
 * fixes the row height. A row counts as selected when its table item has a true "isSelect" data
 * flag. erase also uses the SWT selected flag, and the icon choice also uses the table's first
 * selected row.
 */
package org.ixvanix.packagemanager.ui.provider.progresstab;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.packagemanager.ui.page.ProgressItem;
import org.ixvanix.packagemanager.ui.page.ProgressTableView;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFontSize;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIImage;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UISize;

/**
 * This class provides label of progress view's name column.
 */
public class ProgressNameColumnLabelProvider extends OwnerDrawLabelProvider{

	/**
	 * Supplies the table whose current selection getComponentTypeImage compares against each row.
	 */
	private ProgressTableView parentView;
	private WizardUIResourceHandler uiRsrcHandler = WizardUIResourceHandler.getInstance();

	/**
	 * The Select icons are used when the row counts as selected; the Disable icons below are
	 * loaded from the NORMAL images and used otherwise.
	 */
	private Image profileMobileImgSelect;
	private Image profileTVImgSelect;
	private Image profileWearableImgSelect;
	private Image profileRTImgSelect;
	private Image profileToolImgSelect;

	private Image profileMobileImgDisable;
	private Image profileTVImgDisable;
	private Image profileWearableImgDisable;
	private Image profileRTImgDisable;
	private Image profileToolImgDisable;

	private Font treeTextFont;

	/**
	 * Background colors picked by ProgressItem.isActive(); paint picks the text colors below by
	 * the same flag.
	 */
	private Color activeColor;
	private Color inactiveColor;
	private Color activeTextColor;
	private Color inactiveTextColor;

	private Color selectBgColor;


	public ProgressNameColumnLabelProvider(ProgressTableView parent) {
		super();
		parentView = parent;
		// Checked only when the JVM runs with assertions enabled; otherwise a null parent fails
		// later, when the table selection is read.
		assert parentView != null;

		profileMobileImgSelect = uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_MOBILE_SELECT);
		profileTVImgSelect = uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TV_SELECT);
		profileWearableImgSelect = uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_WEARABLE_SELECT);
		profileRTImgSelect = uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_RT_SELECT);
		profileToolImgSelect = uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TOOL_SELECT);

		profileMobileImgDisable = uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_MOBILE_NORMAL);
		profileTVImgDisable = uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TV_NORMAL);
		profileWearableImgDisable = uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_WEARABLE_NORMAL);
		profileRTImgDisable = uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_RT_NORMAL);
		profileToolImgDisable = uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TOOL_NORMAL);

		treeTextFont = uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, 0);

		activeColor = uiRsrcHandler.getColor(UIColor.COLOR_PROGRESS_BG_ACTIVE);
		inactiveColor = uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE);
		activeTextColor = uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58);
		inactiveTextColor = uiRsrcHandler.getColor(UIColor.COLOR_PROGRESS_TEXT_INACTIVE);
		selectBgColor = uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_PURE_SKY_BLUE);

	}

	@Override
	protected void erase(Event event, Object element) {

		ProgressItem progressItem = (ProgressItem) element;
		TableItem item = (TableItem)event.item;
		Color oldBackground = event.gc.getBackground();

		// Later settings win: the active/inactive color is set first, then the SWT selected flag
		// overrides it, then the "isSelect" data flag does.
		if(progressItem.isActive()) {
			event.gc.setBackground(activeColor);
		} else {
			event.gc.setBackground(inactiveColor);
		}

		if((event.detail&SWT.SELECTED) != 0) {
			event.gc.setBackground(selectBgColor);
			// Clearing SWT.SELECTED stops the platform from drawing its own selection highlight
			// over the custom fill.
			event.detail&=~SWT.SELECTED;
		}

		if(item != null) {
			// The null check avoids unboxing a missing value; a missing or false flag keeps the
			// color chosen above.
			if(item.getData("isSelect") != null && (Boolean)item.getData("isSelect")) {
				event.gc.setBackground(selectBgColor);
			}
		}
		event.gc.fillRectangle(event.x, event.y, event.width, event.height);
		// Restores the GC background so drawing after the erase step is not tinted with the row
		// color.
		event.gc.setBackground(oldBackground);

		super.erase(event, element);

	}

	@Override
	protected void measure(Event event, Object element) {

		Rectangle nameBounds =
				uiRsrcHandler.getRect(UISize.WIZARD_SIZE_MANAGER_PROGRESS_MAIN_COLUMN_NAME);
		// Sets only the height, taken from the name column size; the width keeps the value SWT
		// supplied.
		event.height = nameBounds.height;
	}

	@Override
	protected void paint(Event event, Object element) {

		ProgressItem progressItem = (ProgressItem) element;
		Rectangle nameMarginBounds = uiRsrcHandler.getRect(UISize.WIZARD_SIZE_MANAGER_PROGRESS_MAIN_COLUMN_MARGIN_NAME);
		Image targetImage = getComponentTypeImage(progressItem, event);

		org.ixvanix.manager.pkg.Component component = progressItem.getComponent();

		// The label of the root component's recent package becomes a prefix of the shown name.
		org.ixvanix.manager.pkg.Package topPkg = component.getRootComponent().getRecentPackage();
		String displayName = component.getDisplayName();

		// Example: label "Core" and display name "Emulator" give "Core - Emulator"; a null
		// package, an empty label or a label equal to the display name leaves the plain display
		// name.
		if(topPkg != null && !topPkg.getLabel().equals("")) {
			if (!topPkg.getLabel().equals(component.getDisplayName())) {
				displayName = topPkg.getLabel() + " - " + component.getDisplayName();
			}
		}

		// Centers the icon vertically: a cell 40 high and an icon 16 high give an offset of 12.
		int imgOffsetY = (event.getBounds().height - targetImage.getBounds().height) / 2;
		// The left margin is the margin rectangle's x minus its y; for example, x 20 and y 8 give
		// 12 pixels.
		int leftMargin = nameMarginBounds.x - nameMarginBounds.y;
		event.gc.drawImage(targetImage,
				event.getBounds().x + leftMargin,
				event.getBounds().y + imgOffsetY);

		event.gc.setFont(treeTextFont);

		if(progressItem.isActive()) {
			event.gc.setForeground(activeTextColor);
		} else {
			event.gc.setForeground(inactiveTextColor);
		}

		// Centers the text vertically in the same way, using the text extent's height for the
		// current font.
		int textOffsetY = (event.getBounds().height - event.gc.textExtent(displayName).y) / 2;
		int textOffmarginX = nameMarginBounds.width;
		// The text starts after the left margin, the icon's width and the margin rectangle's
		// width; the last argument draws it transparently, so the fill from erase shows behind it.
		event.gc.drawText(displayName,
						 event.getBounds().x + leftMargin +
						 targetImage.getBounds().width + textOffmarginX,
						 event.getBounds().y + textOffsetY, true);
	}

	/**
	 * Picks the selected or normal icon for the root component's profile type; it treats a row as
	 * selected when it equals the table's first selected item or its "isSelect" flag is true.
	 */
	private Image getComponentTypeImage(ProgressItem progressItem, Event event) {

		Image retImage = null;
		Component component = progressItem.getComponent();
		Component rootComponent = component.getRootComponent();

		boolean isSelect = false;

		TableItem item = (TableItem)event.item;
		TableItem[] selectItems = parentView.getTable().getSelection();

		// Only the first selected row is compared, so in a multi-selection the other selected rows
		// keep the normal icon unless they carry the flag.
		if(selectItems != null && selectItems.length > 0 && item != null) {
		if(selectItems[0].equals(item)) {
			isSelect = true;
		}
		}

		if(item != null) {
			if(item.getData("isSelect") != null && (Boolean)item.getData("isSelect")) {
				isSelect = true;
			}
		}

		// Any profile type other than MOBILE, WEARABLE, TV or RT, including null, falls through to
		// the tool icons.
		if (rootComponent.getProfileType() == org.ixvanix.manager.pkg.Package.ProfileType.MOBILE) {
			retImage = isSelect ? profileMobileImgSelect : profileMobileImgDisable;
		} else if (rootComponent.getProfileType() == org.ixvanix.manager.pkg.Package.ProfileType.WEARABLE) {
			retImage = isSelect ? profileWearableImgSelect : profileWearableImgDisable;
		} else if (rootComponent.getProfileType() == org.ixvanix.manager.pkg.Package.ProfileType.TV) {
			retImage = isSelect ? profileTVImgSelect : profileTVImgDisable;
		} else if (rootComponent.getProfileType() == org.ixvanix.manager.pkg.Package.ProfileType.RT) {
			retImage = isSelect ? profileRTImgSelect : profileRTImgDisable;
		} else {
			retImage = isSelect ? profileToolImgSelect : profileToolImgDisable;
		}

		return retImage;


	}
}
