package org.ixvanix.packagemanager.ui.page.custom;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Button drawn from images: normal, over (pointer inside), selected (pressed) and disabled. As a
 * toggle button it keeps an on/off state, flips it on each click and draws the image set of that
 * state. A click is a left mouse down followed by a mouse up inside the button.
 */
public class CustomImageButton extends Canvas {

	public interface IClickEventListener {
		void onClick(CustomImageButton button);
	}

	public interface IChangeStateEventListener {
		void onChangeState(CustomImageButton button, boolean state);
	}

	private Image normalImage;
	private Image overImage;
	private Image selectedImage;
	private Image disabledImage;

	// Images of the toggle button's on state; the fields above hold its off state.
	private Image onNormalImage;
	private Image onOverImage;
	private Image onDisabledImage;

	private boolean isToggleButton = false;
	private boolean toggleState = false;

	private boolean isOver = false;
	private boolean isPressed = false;

	private ArrayList<IClickEventListener> clickListeners = new ArrayList<IClickEventListener>();
	private ArrayList<IChangeStateEventListener> changeStateListeners = new ArrayList<IChangeStateEventListener>();

	public CustomImageButton(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);

		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				Image image = getCurrentImage();
				if (image != null) {
					// Centred in the client area.
					Rectangle area = getClientArea();
					Rectangle imageBounds = image.getBounds();
					e.gc.drawImage(image, (area.width - imageBounds.width) / 2,
							(area.height - imageBounds.height) / 2);
				}
			}
		});

		addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				isOver = true;
				redraw();
			}

			@Override
			public void mouseExit(MouseEvent e) {
				isOver = false;
				redraw();
			}
		});

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (e.button == 1) {
					isPressed = true;
					redraw();
				}
			}

			@Override
			public void mouseUp(MouseEvent e) {
				// The mouse up comes to this control even when released outside it, which is
				// no click.
				boolean isClick = isPressed && e.button == 1
						&& getClientArea().contains(e.x, e.y);
				isPressed = false;
				redraw();
				if (isClick) {
					onClick();
				}
			}
		});
	}

	public void setImage(Image normal, Image over, Image selected, Image disabled) {
		this.isToggleButton = false;
		this.normalImage = normal;
		this.overImage = over;
		this.selectedImage = selected;
		this.disabledImage = disabled;
		redraw();
	}

	/**
	 * Makes this a toggle button. The off images are also shown while pressed.
	 *
	 * @param state the initial state, true for on
	 */
	public void setToggleButton(Image unselNormal, Image unselOver, Image unselDisabled,
			Image selNormal, Image selOver, Image selDisabled, boolean state) {
		this.isToggleButton = true;
		this.normalImage = unselNormal;
		this.overImage = unselOver;
		this.selectedImage = unselNormal;
		this.disabledImage = unselDisabled;
		this.onNormalImage = selNormal;
		this.onOverImage = selOver;
		this.onDisabledImage = selDisabled;
		this.toggleState = state;
		redraw();
	}

	public void addMouseClickEventListener(IClickEventListener listener) {
		clickListeners.add(listener);
	}

	public void addChangeStateEventListener(IChangeStateEventListener listener) {
		changeStateListeners.add(listener);
	}

	public void removeAllChangeStateEventListeners() {
		changeStateListeners.clear();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (!enabled) {
			isOver = false;
			isPressed = false;
		}
		redraw();
	}

	/**
	 * The size of the normal image, unless a size is given.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = new Point(0, 0);
		if (normalImage != null) {
			size.x = normalImage.getBounds().width;
			size.y = normalImage.getBounds().height;
		}
		return new Point(wHint == SWT.DEFAULT ? size.x : wHint, hHint == SWT.DEFAULT ? size.y : hHint);
	}

	private void onClick() {
		if (isToggleButton) {
			toggleState = !toggleState;
			redraw();
			for (IChangeStateEventListener listener : new ArrayList<IChangeStateEventListener>(changeStateListeners)) {
				listener.onChangeState(this, toggleState);
			}
		}
		for (IClickEventListener listener : new ArrayList<IClickEventListener>(clickListeners)) {
			listener.onClick(this);
		}
	}

	private Image getCurrentImage() {
		if (isToggleButton && toggleState) {
			if (!isEnabled()) {
				return onDisabledImage;
			}
			return (isOver && !isPressed) ? onOverImage : onNormalImage;
		}
		if (!isEnabled()) {
			return disabledImage;
		}
		if (isPressed) {
			return selectedImage;
		}
		return isOver ? overImage : normalImage;
	}
}
