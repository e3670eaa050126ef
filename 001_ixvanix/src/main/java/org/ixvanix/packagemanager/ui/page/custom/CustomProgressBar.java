package org.ixvanix.packagemanager.ui.page.custom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;

/**
 * Custom-painted bar that fills a share of its area with the progress color and draws the whole
 * percentage as text near the filled end.
 */
public class CustomProgressBar extends Composite {
	private static final int FILL_DRAW_REVISION = 0;

	private Rectangle progressBarRect;
	private Color progressBarColor;
	private Color textOverColor;
	private Font textFont;
	private int space;
	private Composite bufferedComposite;
	int percent;

	WizardUIResourceHandler uiRsrcHandler;

	public CustomProgressBar(Composite parent, WizardUIResourceHandler uiRsrcHandler) {
		// With NO_BACKGROUND the control does not clear itself, so onPaint must paint every pixel
		// of the widget on each repaint.
		super(parent, SWT.NO_BACKGROUND);
		this.uiRsrcHandler = uiRsrcHandler;

		progressBarColor = parent.getDisplay().getSystemColor(SWT.COLOR_BLUE);
		textOverColor = parent.getDisplay().getSystemColor(SWT.COLOR_BLACK);
		textFont = parent.getDisplay().getSystemFont();

		space = 0;
		bufferedComposite = this;
		progressBarRect = null;
		initEventHandler();
	}

	/**
	 * Sets the boundary over which the progress bar and string have to be painted in <b>progress-bar-rect</b>.
	 *
	 * @param rect A rectangular area over which the progress bar and string to be painted.
	 * <br>If rect is not set, the progress bar and string would be painted over the entire widget.
	 */
	public void setBound(Rectangle rect) {
		this.progressBarRect = rect;
	}

	/**
	 * Sets background color of progress bar which indicates the percentage of the task progression as a progress bar.
	 *
	 * @param color A background color of the progress bar.
	 */
	public void setProgressBarColor(Color color) {
		this.progressBarColor = color;
	}

	/**
	 * Sets the color of the percentage text drawn over the progress bar in <b>textOverColor</b>.
	 *
	 * @param textNormalColor Not used.
	 * @param textOverColor A color of the text drawn over the progress bar.
	 *
	 * PS. Please see setBackground() to manipulate a color outside the boundary of the progress bar.
	 */
	public void setTextColor(Color textNormalColor, Color textOverColor) {
		this.textOverColor = textOverColor;
	}

	/**
	 * Sets the font of the string to show in progress bar.
	 *
	 * @param font A font of the percentage string drawn over the progress bar
	 */
	@Override
	public void setFont(Font font) {
		this.textFont = font;
	}

	/**
	 * Sets the space for the boundary which is painted with background color.
	 *
	 * @param space A space around the progress bar to show the boundary.
	 * <br>If 0, the progress bar fills the whole area without a boundary
	 */
	public void setSpace(int space) {
		this.space = space;
	}

	/**
	 * Sets the percentage of the task progression.
	 *
	 * @param percent The percentage of the task progression.
	 */
	public void setProgress(int percent) {
		// Progress is kept in tenths of a percent, so setProgress(45) stores 450. onPaint divides
		// by 1000 for the width and by 10 for the label.
		this.percent = percent * 10;
		this.redraw();
	}

	/**
	 * Resets the progress to 0 and repaints the bar.
	 */
	public void clean() {
		setProgress(0);
		redraw();
	}

	private void initEventHandler() {
		this.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				onPaint(e);
			}
		});
	}

	private void onPaint(PaintEvent e) {
		/*
		 * box :
		 * 0000000000000000000000000000
		 * 0                          0
		 * 0                          0
		 * 0000000000000000000000000000
		 * <- space -><- length  ->
		 */
		Image bufferedImage = new Image(bufferedComposite.getDisplay(), bufferedComposite.getBounds());
		GC gc = new GC(bufferedImage);
		gc.setAntialias(SWT.ON);

		Rectangle containerBounds = bufferedComposite.getBounds();

		gc.setBackground(bufferedComposite.getBackground());
		// Fill the whole area first because NO_BACKGROUND leaves it uncleared.
		gc.fillRectangle(0, 0, containerBounds.width, containerBounds.height);

		Rectangle rect = null;
		// Without a bound set, the bar covers the entire widget.
		if (progressBarRect == null) {
			rect = new Rectangle(0, 0, containerBounds.width, containerBounds.height);
		} else {
			rect = this.progressBarRect;
		}

		gc.setBackground(this.progressBarColor);

		// Filled width in pixels. For example, with a width of 200 and percent 450, this is 200 *
		// 450 / 1000 = 90.
		int barRatio = (rect.width * this.percent) / 1000;

		// At 0% neither the bar nor the text is drawn.
		if (barRatio > 0) {
			int barX = rect.x + FILL_DRAW_REVISION + this.space;
			int barY = rect.y + FILL_DRAW_REVISION + this.space;
			// The inset of space is taken from both sides, so a space of 2 on a 90 pixel fill
			// leaves 86.
			int barW = barRatio - (this.space * 2) - FILL_DRAW_REVISION;
			int barH = rect.height - (this.space * 2) - FILL_DRAW_REVISION;
			gc.fillRectangle(barX, barY, barW, barH);

			String text = (this.percent / 10) + "%";
			gc.setFont(this.textFont);
			Point size = gc.textExtent(text);

			int y_offset = Math.max(0, (rect.height - size.y) / 2);
			int textY = rect.y + y_offset;
			Rectangle topProgressBounds = uiRsrcHandler.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_PROGRESS_TOP_PROGRESS_STRING);
			// Right-align the text inside the filled part, inset by the x of the resource
			// rectangle. The text is skipped when it would start at or left of x = 0.
			int textX = barRatio - size.x - topProgressBounds.x;
			Color textColor = textOverColor;

			if (textX > 0) {
				gc.setForeground(textColor);
				gc.drawText(text, textX, textY, true);
			}
		}

		e.gc.drawImage(bufferedImage, 0, 0);
		bufferedImage.dispose();
		gc.dispose();
	}
}
