/*
 * Owner-draws the name cell of each progress table row. erase fills the background by the item's
 * active and selected state, measure sets the row height from a configured rectangle, and paint
 * draws a profile icon followed by the display name, both centred vertically. The images, font and
 * colours are fetched once in the constructor from the shared resource handler and reused on every
 * draw. A row counts as selected if it is the table's first selected item or its TableItem carries
 * a true "isSelect" data flag; that switches both the background and the icon.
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
import org.ixvanix.manager.pkg.Package;
import org.ixvanix.manager.pkg.Package.ProfileType;
import org.ixvanix.packagemanager.ui.page.ProgressItem;
import org.ixvanix.packagemanager.ui.page.ProgressTableView;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFontSize;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIImage;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UISize;

/**
 * labelProvider for name column in progress tab
 */
public class ProgressNameColumnLabelProvider extends OwnerDrawLabelProvider {
	/**
	 * Read only by getComponentTypeImage, which uses it to get the table's current selection.
	 */
	private ProgressTableView parentView;
	private WizardUIResourceHandler uiRsrcHandler = WizardUIResourceHandler
			.getInstance();
	private Image profileMobileImg;
	private Image profileTVImg;
	private Image profileWearableImg;
	private Image profileToolImg;
	private Image profileMobileImgChange;
	private Image profileTVImgChange;
	private Image profileWearableImgChange;
	private Image profileToolImgChange;
	private Image profileMobileImgSelect;
	private Image profileTVImgSelect;
	private Image profileWearableImgSelect;
	private Image profileToolImgSelect;
	/**
	 * The Disable set is loaded with the same NORMAL keys as the plain set, and
	 * getComponentTypeImage chooses between it and the Select set.
	 */
	private Image profileMobileImgDisable;
	private Image profileTVImgDisable;
	private Image profileWearableImgDisable;
	private Image profileToolImgDisable;
	private Font treeTextFont;
	private Color activeColor;
	private Color inactiveColor;
	private Color activeTextColor;
	private Color inactiveTextColor;
	private Color selectBgColor;

	public ProgressNameColumnLabelProvider(ProgressTableView parent) {
		super();
		this.parentView = parent;
		// The assert runs only when assertions are enabled; otherwise a null parent passes here
		// and fails in getComponentTypeImage when the first row is painted.
		assert this.parentView != null;
		this.profileMobileImg = this.uiRsrcHandler
				.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_MOBILE_NORMAL);
		this.profileTVImg = this.uiRsrcHandler
				.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TV_NORMAL);
		this.profileWearableImg = this.uiRsrcHandler
				.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_WEARABLE_NORMAL);
		this.profileToolImg = this.uiRsrcHandler
				.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TOOL_NORMAL);
		this.profileMobileImgChange = this.uiRsrcHandler
				.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_MOBILE);
		this.profileTVImgChange = this.uiRsrcHandler
				.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TV);
		this.profileWearableImgChange = this.uiRsrcHandler
				.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_WEARABLE);
		this.profileToolImgChange = this.uiRsrcHandler
				.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TOOL);
		this.profileMobileImgSelect = this.uiRsrcHandler
				.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_MOBILE_SELECT);
		this.profileTVImgSelect = this.uiRsrcHandler
				.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TV_SELECT);
		this.profileWearableImgSelect = this.uiRsrcHandler
				.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_WEARABLE_SELECT);
		this.profileToolImgSelect = this.uiRsrcHandler
				.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TOOL_SELECT);
		this.profileMobileImgDisable = this.uiRsrcHandler
				.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_MOBILE_NORMAL);
		this.profileTVImgDisable = this.uiRsrcHandler
				.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TV_NORMAL);
		this.profileWearableImgDisable = this.uiRsrcHandler
				.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_WEARABLE_NORMAL);
		this.profileToolImgDisable = this.uiRsrcHandler
				.getImage(UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TOOL_NORMAL);
		this.treeTextFont = this.uiRsrcHandler.getFontBySize(
				UIFontSize.FONT_SIZE_13PX, false, 0);
		this.activeColor = this.uiRsrcHandler
				.getColor(UIColor.COLOR_PROGRESS_BG_ACTIVE);
		this.inactiveColor = this.uiRsrcHandler
				.getColor(UIColor.WIZARD_COLOR_WHITE);
		this.activeTextColor = this.uiRsrcHandler.getColor(
				UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58);
		this.inactiveTextColor = this.uiRsrcHandler
				.getColor(UIColor.COLOR_PROGRESS_TEXT_INACTIVE);
		this.selectBgColor = this.uiRsrcHandler
				.getColor(UIColor.WIZARD_COLOR_PURE_SKY_BLUE);
	}

	@Override
	protected void erase(Event event, Object element) {
		ProgressItem progressItem = (ProgressItem) element;
		TableItem item = (TableItem) event.item;
		Color oldBackground = event.gc.getBackground();
		
		// Colour priority: the active or inactive base is set first, and either selection check
		// below overrides it.
		if( progressItem.isActive() ) {
			event.gc.setBackground(this.activeColor);
		} else {
			event.gc.setBackground(this.inactiveColor);
		}
		
		// Clearing the SELECTED bit keeps the platform selection highlight, and the inherited
		// erase, from painting over the custom colour.
		if( (event.detail & SWT.SELECTED) != 0 ) { 
            event.gc.setBackground(this.selectBgColor);
            event.detail &= ~SWT.SELECTED; 
        }
		
		// The null check comes before the cast, so a row with no "isSelect" data never unboxes
		// null.
		if( item != null && item.getData("isSelect") != null
				&& (Boolean) item.getData("isSelect")) {
			event.gc.setBackground(this.selectBgColor);
		} 
		
		event.gc.fillRectangle(event.x, event.y, event.width, event.height );
		// Restoring the GC background keeps this fill colour out of later drawing that shares the
		// same GC.
		event.gc.setBackground(oldBackground); 
		
		super.erase(event, element);
	}

	@Override
	protected void measure(Event event, Object element) {
		// Only the height is set, so every row gets the configured height and the measured width
		// is left as it was.
		Rectangle nameBounds = this.uiRsrcHandler
				.getRect(UISize.WIZARD_SIZE_MANAGER_PROGRESS_MAIN_COLUMN_NAME);
		event.height = nameBounds.height;
	}

	@Override
	protected void paint(Event event, Object element) {
		ProgressItem progressItem = (ProgressItem) element;
		Rectangle nameMarginBounds = this.uiRsrcHandler
				.getRect(UISize.WIZARD_SIZE_MANAGER_PROGRESS_MAIN_COLUMN_MARGIN_NAME);
		// The icon is chosen first because the text's x position depends on the icon's width.
		Image targetImage = this.getComponentTypeImage(progressItem, event);
		
		Component component= progressItem.getComponent();
		Package topPkg = component.getRootComponent().getRecentPackage();
		
		String displayName= component.getDisplayName();
		
		// The package label is prepended only when it is non-empty and differs from the name; for
		// example, label "L" and name "N" give "L - N", while label "N" leaves plain "N".
		if (topPkg != null && !topPkg.getLabel().equals("") && !topPkg.getLabel().equals(component.getDisplayName())){
			displayName= topPkg.getLabel() + " - " + component.getDisplayName();
		}
		
		// This centres the image in the row; for example, a 40-pixel row and a 16-pixel image give
		// an offset of (40-16)/2 = 12.
		int imgOffsetY = (event.getBounds().height - targetImage.getBounds().height)/2;
		// The left margin is the margin rectangle's x minus its y; for example, x 20 and y 8 give
		// 12.
		int leftMargin = (nameMarginBounds.x - nameMarginBounds.y);
		event.gc.drawImage(targetImage,
			event.getBounds().x + leftMargin,
			event.getBounds().y + imgOffsetY);
		
		event.gc.setFont(this.treeTextFont);
		if( progressItem.isActive() ) {
			event.gc.setForeground(this.activeTextColor);
		} else {
			event.gc.setForeground(this.inactiveTextColor);
		}
		// The font is set before textExtent, so the measured height matches the font the text is
		// drawn in.
		int textOffsetY = (event.getBounds().height - event.gc.textExtent(displayName).y)/2;
		// The margin rectangle's width is the gap between icon and text; for example, cell x 0,
		// margin 12, icon 16 and gap 6 put the text at x 34.
		int textOffmarginX = nameMarginBounds.width;
		// The final true draws the text with a transparent background, so the colour filled by
		// erase shows behind it.
		event.gc.drawText(displayName
				, event.getBounds().x + leftMargin + targetImage.getBounds().width + textOffmarginX
				, event.getBounds().y + textOffsetY, true);
	}
	
	/**
	 * Picks the Select or Disable icon for the root component's profile type, using the same two
	 * selection tests as erase.
	 */
	private Image getComponentTypeImage(ProgressItem progressItem, Event event) {
		Image retImage = null;
		Component component = progressItem.getComponent();
		Component rootComponent = component.getRootComponent();
		boolean isSelect = false;
		TableItem item = (TableItem) event.item;
		TableItem[] selectItems= this.parentView.getTable().getSelection();
		
		// Only the first selected item is compared, so in a multi-row selection the later rows
		// rely on the "isSelect" flag alone.
		if( selectItems != null && selectItems.length > 0 ) {
			if( item != null && selectItems[0].equals(item) ) {
				isSelect = true;
			}
		}
		
		if( item != null && item.getData("isSelect") != null
			&& (Boolean) item.getData("isSelect")) {
			isSelect = true;
		} 
	
		// Any profile type other than MOBILE, WEARABLE or TV falls through to the tool icons.
		if (rootComponent.getProfileType() == ProfileType.MOBILE) {
			retImage = (isSelect? this.profileMobileImgSelect:this.profileMobileImgDisable);
		} else if ( rootComponent.getProfileType() == ProfileType.WEARABLE ) {
			retImage = (isSelect? this.profileWearableImgSelect: this.profileWearableImgDisable);
		} else if ( rootComponent.getProfileType() == ProfileType.TV ) {
			retImage = (isSelect? this.profileTVImgSelect:this.profileTVImgDisable);
		} else {
			retImage = (isSelect? this.profileToolImgSelect:this.profileToolImgDisable);
		}
		
		return retImage;
	}
}
