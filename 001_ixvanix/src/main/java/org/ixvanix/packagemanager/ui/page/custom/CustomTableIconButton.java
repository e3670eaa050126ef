package org.ixvanix.packagemanager.ui.page.custom;

import java.util.ArrayList;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIIcon;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIImage;

/**
 * Icon button inside one cell of a Tree or Table item. It is not a widget: the column's label
 * provider draws getImage() at getBounds(), and the view forwards the mouse events of its Tree or
 * Table. A mouse down followed by a mouse up inside the bounds is a click, which is ignored while
 * the button is disabled or hidden. The check variant flips its checked state on each click.
 */
public class CustomTableIconButton {

	public interface IClickEventListener {
		void onClick(CustomTableIconButton button);
	}

	public enum CustomMouseEvent {
		ICON_MOUSE_ENTER, ICON_MOUSE_EXIT
	}

	private static final int NORMAL = 0;
	private static final int HOVER = 1;
	private static final int SELECTED = 2;

	private Item item;
	private int column;

	private Image[] images;
	// The images of the checked state; null for a plain button.
	private Image[] checkedImages;
	private Image disabledImage;

	private boolean isChecked = false;
	private boolean isSelect = false;
	private boolean isDisabled = false;
	private boolean isHidden = false;
	private boolean isOver = false;
	private boolean isPressed = false;

	private ArrayList<IClickEventListener> clickListeners = new ArrayList<IClickEventListener>();

	/**
	 * The images are UIIcon or UIImage constants.
	 */
	public CustomTableIconButton(Item item, int column, Enum<?> normal, Enum<?> hover,
			Enum<?> selected, Enum<?> disabled) {
		this.item = item;
		this.column = column;
		this.images = new Image[] { getImage(normal), getImage(hover), getImage(selected) };
		this.disabledImage = getImage(disabled);
	}

	/**
	 * A check button: the first three images show the unchecked state, the last three the checked
	 * one. It starts unchecked.
	 */
	public CustomTableIconButton(Item item, int column, Enum<?> offNormal, Enum<?> offHover,
			Enum<?> offSelected, Enum<?> onNormal, Enum<?> onHover, Enum<?> onSelected) {
		this.item = item;
		this.column = column;
		this.images = new Image[] { getImage(offNormal), getImage(offHover), getImage(offSelected) };
		this.checkedImages = new Image[] { getImage(onNormal), getImage(onHover), getImage(onSelected) };
		this.disabledImage = images[NORMAL];
	}

	private static Image getImage(Enum<?> image) {
		WizardUIResourceHandler uiRsrcHandler = WizardUIResourceHandler.getInstance();
		if (image instanceof UIIcon) {
			return uiRsrcHandler.getImage((UIIcon) image);
		}
		return uiRsrcHandler.getImage((UIImage) image);
	}

	public void addMouseClickEventListener(IClickEventListener listener) {
		clickListeners.add(listener);
	}

	public void removeAllMouseClickEventListeners() {
		clickListeners.clear();
	}

	public Item getParentItem() {
		return item;
	}

	public boolean isDisposed() {
		return item == null || item.isDisposed();
	}

	/**
	 * The image for the current state: disabled, pressed, pointer over, item selected, normal.
	 */
	public Image getImage() {
		if (isDisabled) {
			return disabledImage;
		}
		Image[] stateImages = (checkedImages != null && isChecked) ? checkedImages : images;
		if (isPressed) {
			return stateImages[SELECTED];
		}
		if (isOver) {
			return stateImages[HOVER];
		}
		return isSelect ? stateImages[SELECTED] : stateImages[NORMAL];
	}

	/**
	 * The area the image is drawn in: at the left edge of the cell, centred vertically. Null while
	 * the button is hidden or disposed, or while its item is not shown (a collapsed tree item has
	 * an empty cell).
	 */
	public Rectangle getBounds() {
		if (isHidden || isDisposed()) {
			return null;
		}
		Rectangle cell = getCellBounds();
		if (cell.width == 0 || cell.height == 0) {
			return null;
		}
		Rectangle imageBounds = getImage().getBounds();
		return new Rectangle(cell.x, cell.y + (cell.height - imageBounds.height) / 2,
				imageBounds.width, imageBounds.height);
	}

	private Rectangle getCellBounds() {
		if (item instanceof TreeItem) {
			return ((TreeItem) item).getBounds(column);
		}
		return ((TableItem) item).getBounds(column);
	}

	public void handleMouseDownEvent(MouseEvent event) {
		if (event.button != 1 || isDisabled || isHidden) {
			return;
		}
		isPressed = true;
		redraw();
	}

	public void handleMouseUpEvent(MouseEvent event) {
		Rectangle bounds = getBounds();
		boolean isClick = isPressed && !isDisabled && bounds != null && bounds.contains(event.x, event.y);
		isPressed = false;
		if (isClick && checkedImages != null) {
			isChecked = !isChecked;
		}
		redraw();
		if (isClick) {
			for (IClickEventListener listener : new ArrayList<IClickEventListener>(clickListeners)) {
				listener.onClick(this);
			}
		}
	}

	/**
	 * The view passes every pointer move to every button; the button tells itself whether the
	 * pointer is inside.
	 */
	public void handleMouseMoveEvent(Point pt) {
		Rectangle bounds = getBounds();
		if (pt != null && bounds != null && bounds.contains(pt)) {
			handleEvent(CustomMouseEvent.ICON_MOUSE_ENTER);
		} else {
			handleEvent(CustomMouseEvent.ICON_MOUSE_EXIT);
		}
	}

	/**
	 * Leaving the button also ends a press, so a release elsewhere is no click.
	 */
	public void handleEvent(CustomMouseEvent event) {
		boolean wasOver = isOver;
		boolean wasPressed = isPressed;
		if (event == CustomMouseEvent.ICON_MOUSE_ENTER) {
			isOver = !isDisabled;
		} else {
			isOver = false;
			isPressed = false;
		}
		if (wasOver != isOver || wasPressed != isPressed) {
			redraw();
		}
	}

	public void setSelect(boolean isSelect) {
		if (this.isSelect != isSelect) {
			this.isSelect = isSelect;
			redraw();
		}
	}

	public void setDisabled(boolean isDisabled) {
		if (this.isDisabled != isDisabled) {
			this.isDisabled = isDisabled;
			if (isDisabled) {
				isOver = false;
				isPressed = false;
			}
			redraw();
		}
	}

	public void setHidden(boolean isHidden) {
		if (this.isHidden != isHidden) {
			this.isHidden = isHidden;
			redraw();
		}
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		if (this.isChecked != isChecked) {
			this.isChecked = isChecked;
			redraw();
		}
	}

	/**
	 * Repaints the cell of the button in its Tree or Table.
	 */
	private void redraw() {
		if (isDisposed()) {
			return;
		}
		Control control = (item instanceof TreeItem) ? ((TreeItem) item).getParent() : ((TableItem) item).getParent();
		Rectangle cell = getCellBounds();
		if (cell.width > 0 && cell.height > 0) {
			control.redraw(cell.x, cell.y, cell.width, cell.height, false);
		}
	}
}
