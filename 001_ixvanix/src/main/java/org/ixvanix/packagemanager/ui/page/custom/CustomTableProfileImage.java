package org.ixvanix.packagemanager.ui.page.custom;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Item;
import org.ixvanix.manager.pkg.Package.ProfileType;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIImage;

/**
 * Profile icon drawn in the name cell of a tree item. It is not a widget: the name column's label
 * provider draws getImage(), which is the selected image while the item or one of its descendants
 * is selected.
 */
public class CustomTableProfileImage {

	private Item item;
	private Image normalImage;
	private Image selectedImage;
	private boolean isSelect = false;

	/**
	 * The over and change images are accepted for the callers' form; only the normal and selected
	 * images are drawn.
	 */
	public CustomTableProfileImage(Item item, int column, ProfileType type, Enum<UIImage> normal,
			Enum<UIImage> selected, Enum<UIImage> over, Enum<UIImage> change) {
		WizardUIResourceHandler uiRsrcHandler = WizardUIResourceHandler.getInstance();
		this.item = item;
		this.normalImage = uiRsrcHandler.getImage((UIImage) normal);
		this.selectedImage = uiRsrcHandler.getImage((UIImage) selected);
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public Image getImage() {
		return isSelect ? selectedImage : normalImage;
	}

	public boolean isDisposed() {
		return item.isDisposed();
	}
}
