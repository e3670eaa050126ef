package org.ixvanix.uninstaller.ui.dialog;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Canvas check box: the checked or unchecked image, then the text at textIndent pixels after it,
 * both centred vertically. A click toggles the state before any listener added later runs.
 */
public class CustomCheckBoxButton extends Canvas {
	private boolean checked;
	private Image checkedImage;
	private Image uncheckedImage;
	private String text;
	private int textIndent;

	public CustomCheckBoxButton(Composite parent, int style, boolean checked, Image checkedImage,
			Image uncheckedImage, String text, int textIndent, Font font, Color foreground) {
		super(parent, style);
		this.checked = checked;
		this.checkedImage = checkedImage;
		this.uncheckedImage = uncheckedImage;
		this.text = text;
		this.textIndent = textIndent;
		setFont(font);
		setForeground(foreground);

		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				paint(e.gc);
			}
		});
		// Added first, so the page's own mouseUp listeners already see the new state.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				setIsChecked(!isChecked());
			}
		});
	}

	private void paint(GC gc) {
		Image image = checked ? checkedImage : uncheckedImage;
		Rectangle area = getClientArea();
		Rectangle imageBounds = image.getBounds();
		gc.drawImage(image, 0, (area.height - imageBounds.height) / 2);
		Point textSize = gc.textExtent(text);
		gc.drawText(text, imageBounds.width + textIndent, (area.height - textSize.y) / 2, true);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setIsChecked(boolean checked) {
		this.checked = checked;
		redraw();
	}
}
