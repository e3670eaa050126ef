/*
 * Draws one image at natural size in a canvas's top-left corner and swaps to a hover image while
 * the pointer is inside. The setImage overloads store a source image and an optional hover image,
 * and displayImage holds whichever of the two the paint listener draws. Mouse enter and exit
 * switch displayImage and request a repaint. The selection and enabled flags are only stored and
 * returned.
 */
package org.ixvanix.uninstaller.ui.dialog;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class IMButton extends Canvas {
	/**
	 * Always refers to sourceImage or hoverImage or is null, and is never an image of its own.
	 */
	Image displayImage = null;
	Image sourceImage = null;
	Image hoverImage = null;
	
	boolean selected_flag = false;
	boolean enabled_flag = false;
	
	public IMButton(Composite parent, int style) {
		super(parent, style);
		init();
	}
	
	public void setSize(Rectangle rect) {
		setBounds(rect);
	}
	
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x,y,width,height);
	}
	
	/**
	 * The path overloads load new images from files on the default display. No setImage overload
	 * calls redraw, so the new image appears on the next paint.
	 */
	public void setImage(String sourceImagePath) {
		sourceImage = new Image(Display.getDefault(), sourceImagePath);
		displayImage = sourceImage;
	}

	public void setImage(String sourceImagePath, String hoverImagePath) {
		sourceImage = new Image(Display.getDefault(), sourceImagePath);
		hoverImage = new Image(Display.getDefault(), hoverImagePath);
		displayImage = sourceImage;
	}
	
	public void setImage(Image image) {
		sourceImage = image;
		displayImage = sourceImage;
	}


	public void setImage(Image image, Image hover_image) {
		sourceImage = image;
		hoverImage = hover_image;
		displayImage = sourceImage;
	}
	
	public void setSelection(boolean selected) {
		selected_flag = selected;
	}
	
	public boolean getSelection() {
		return selected_flag;
	}
	
	public void setEnabledFlag(boolean enabled) {
		enabled_flag = enabled;
	}
	
	public boolean getEnabledFlag() {
		return enabled_flag;
	}
	
	private void init() {
		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				if(displayImage != null) {
					// The image is copied at full size without scaling, so any part larger than
					// the control is clipped.
					gc.drawImage(displayImage, 0, 0, displayImage.getImageData().width, displayImage.getImageData().height,
							0, 0, displayImage.getImageData().width, displayImage.getImageData().height);
				}
			}
		});
		addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				// Without a hover image the current image stays, although a redraw is still
				// requested.
				if(hoverImage != null)
					displayImage = hoverImage;
				redraw();
			}
			
			@Override
			public void mouseExit(MouseEvent e) {
				// Exit always restores the source image, whether or not a hover image was set.
				displayImage = sourceImage;
				redraw();
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
				// These handlers only delegate to the empty MouseAdapter methods, so mouse clicks
				// have no effect.
				super.mouseDown(e);
			}
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				super.mouseDoubleClick(e);
			}
		});
	}
	
	@Override
	public void setEnabled(boolean isEnable) {
		super.setEnabled(isEnable);
		// Forces a repaint whenever the enabled state changes.
		redraw();
	}

}
