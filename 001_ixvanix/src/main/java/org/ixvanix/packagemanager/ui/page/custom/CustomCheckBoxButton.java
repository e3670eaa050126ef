package org.ixvanix.packagemanager.ui.page.custom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Check box drawn as an image and a text, the gap apart. Every mouse up flips the selection. The
 * listener doing so is added first, so listeners added by callers already read the new state with
 * getSelection(). Radio-like callers set the selection themselves afterwards.
 */
public class CustomCheckBoxButton extends Canvas {

	private boolean isChecked;
	private Image checkedImage;
	private Image uncheckedImage;
	private Image disabledCheckedImage;
	private Image disabledUncheckedImage;
	private String text;
	private int gap;
	private Font font;
	private Font boldFont;
	private Color foreground;
	private Color selectedColor;
	private Color disableColor;
	private boolean isTextFirst;

	public CustomCheckBoxButton(Composite parent, int style, boolean checked, Image checkedImage,
			Image uncheckedImage, String text, int gap, Font font, Color foreground, Color background) {
		this(parent, style, checked, checkedImage, uncheckedImage, text, gap, font, foreground, background,
				false);
	}

	/**
	 * @param isTextFirst true draws the text first and the image after it, as for a switch at the
	 *            right of its label
	 */
	public CustomCheckBoxButton(Composite parent, int style, boolean checked, Image checkedImage,
			Image uncheckedImage, String text, int gap, Font font, Color foreground, Color background,
			boolean isTextFirst) {
		super(parent, style);
		this.isChecked = checked;
		this.checkedImage = checkedImage;
		this.uncheckedImage = uncheckedImage;
		this.text = text;
		this.gap = gap;
		this.font = font;
		this.foreground = foreground;
		this.isTextFirst = isTextFirst;
		setBackground(background);

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				setSelection(!isChecked);
			}
		});

		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				onPaint(e.gc);
			}
		});
	}

	private void onPaint(GC gc) {
		Image image = isChecked ? checkedImage : uncheckedImage;
		Color color = foreground;
		if (!isEnabled()) {
			if (disabledCheckedImage != null) {
				image = isChecked ? disabledCheckedImage : disabledUncheckedImage;
			}
			if (disableColor != null) {
				color = disableColor;
			}
		} else if (isChecked && selectedColor != null) {
			color = selectedColor;
		}

		gc.setFont((isChecked && boldFont != null) ? boldFont : font);
		gc.setForeground(color);
		Point textSize = gc.textExtent(text);
		int height = getClientArea().height;
		int imageWidth = image.getBounds().width;
		int imageY = (height - image.getBounds().height) / 2;
		int textY = (height - textSize.y) / 2;

		if (isTextFirst) {
			gc.drawText(text, 0, textY, true);
			gc.drawImage(image, textSize.x + gap, imageY);
		} else {
			gc.drawImage(image, 0, imageY);
			gc.drawText(text, imageWidth + gap, textY, true);
		}
	}

	/**
	 * The size of image, gap and text together; with a bold font set, the wider of both texts.
	 */
	public Point getObjectSize() {
		GC gc = new GC(this);
		gc.setFont(font);
		Point textSize = gc.textExtent(text);
		if (boldFont != null) {
			gc.setFont(boldFont);
			textSize.x = Math.max(textSize.x, gc.textExtent(text).x);
		}
		gc.dispose();
		int width = checkedImage.getBounds().width + gap + textSize.x;
		int height = Math.max(checkedImage.getBounds().height, textSize.y);
		return new Point(width, height);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = getObjectSize();
		return new Point(wHint == SWT.DEFAULT ? size.x : wHint, hHint == SWT.DEFAULT ? size.y : hHint);
	}

	public boolean getSelection() {
		return isChecked;
	}

	public void setSelection(boolean checked) {
		this.isChecked = checked;
		redraw();
	}

	/**
	 * The text colour while checked.
	 */
	public void setSelectedColor(Color color) {
		this.selectedColor = color;
		redraw();
	}

	/**
	 * The text font while checked.
	 */
	public void setBoldFont(Font font) {
		this.boldFont = font;
		redraw();
	}

	public void setDisableImage(Image checked, Image unchecked) {
		this.disabledCheckedImage = checked;
		this.disabledUncheckedImage = unchecked;
		redraw();
	}

	public void setDisableColor(Color color) {
		this.disableColor = color;
		redraw();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		redraw();
	}
}
