/*
 * Draws a circular progress graph on a double-buffered canvas, with a centred caption label below
 * it and a blank spacer label between them. Each paint draws one of three things first: a
 * background image, a progress image rotated by value degrees, or the next image from a group
 * list. It then fills a disk in the centre and draws either value/max as a percentage with a unit,
 * or a centre image. Callers drive the display with update or setMax, which queue a repaint. The
 * other setters only store fields that the next paint reads. The images that each mode draws must
 * be set before the first paint.
 */
package org.ixvanix.packagemanager.ui.util;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CircularGroupAnimationGraph extends Composite {

	/**
	 * Mode codes passed to the constructor. Only TYPE_PERCENT draws centre text, and only
	 * TYPE_ROTATE skips the background image.
	 */
	public static final int TYPE_PERCENT = 0;
	public static final int TYPE_CUSTOM = 1;
	public static final int TYPE_ROTATE = 21;
	
	private Canvas canvas;
	private Label label;
	private Label emptyLabel;

	/**
	 * Both fonts start as the display's system font. Their setters take effect at the next paint.
	 */
	private Font valueFont = getShell().getDisplay().getSystemFont();
	private Font measureFont = getShell().getDisplay().getSystemFont();
	private long max = 100;
	private long value = 0;
	
	public Color COLOR_LIGHT_BLUE = new Color(null, new RGB(131, 196, 218));
	public Color COLOR_LIGHT_GRAY = new Color(null, new RGB(189, 189, 189));
	public Color COLOR_WHITE = new Color(null, new RGB(255, 255, 255));
	private Color graphColor = COLOR_LIGHT_BLUE;
	private Color centerColor = COLOR_WHITE;
	private Color textColor = COLOR_LIGHT_BLUE; 
	private String measure;

	private int type = TYPE_PERCENT;
	private Image centerImage;
	private Image progressRotate;
	private Image backgorundImage;

	/**
	 * Frames for rotate mode. When this list is non-empty it takes priority over rotating
	 * progressRotate.
	 */
	private List<Image> groupImages;
	private int centerSize;
	
	/**
	 * Only the width and height of point are used. They fix the canvas size and the width of both
	 * labels. TYPE_PERCENT starts with "%" as the unit, and every other type starts with an empty
	 * unit.
	 */
	public CircularGroupAnimationGraph(Composite parent, int style, int type, Rectangle point, int centerSize) {
		super(parent, style);
		this.setLayout(new FormLayout());
		this.type = type;
		if(type == TYPE_PERCENT)
			measure = "%";
		else 
			measure = "";
		this.centerSize = centerSize;
		
		canvas = new Canvas(this, SWT.DOUBLE_BUFFERED);
		canvas.addPaintListener(paintListener);
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.height = point.height;
		data.width = point.width;
		canvas.setLayoutData(data);

		// The text label sits under the canvas, below an empty spacer label.
		emptyLabel = new Label(this, SWT.NONE);
		FormData emptyData = new FormData();
		emptyData.top = new FormAttachment(canvas);
		emptyData.left = new FormAttachment(0);
		emptyData.width = point.width;
		emptyLabel.setLayoutData(emptyData);

		label = new Label(this, SWT.CENTER);
		FormData labelData = new FormData();
		labelData.top = new FormAttachment(emptyLabel);
		labelData.left = new FormAttachment(0);
		labelData.width = point.width;
		label.setLayoutData(labelData);
	}

	/**
	 * Index of the next group frame. It is shared across paints, so each repaint advances the
	 * animation by one frame.
	 */
	int currentCount = 0;
	private PaintListener paintListener = new PaintListener(){

		@Override
		public void paintControl(PaintEvent event) {
			Rectangle rect = canvas.getBounds();
			int x = rect.x;
			int y = rect.y;
			int width = rect.width;
			int height = rect.height;
			
			event.gc.setAntialias(SWT.ON);
			if(type == TYPE_ROTATE){
				if(groupImages != null && !groupImages.isEmpty()){
					// Cycle through the group images, one frame per paint
					progressRotate = groupImages.get(currentCount <= (groupImages.size() -1) ? currentCount++ : (currentCount = 0));
					event.gc.drawImage(progressRotate, x, y);	
				}else{
					// Rotate the progress image around the canvas center by value degrees
					Transform prevTransform = new Transform(event.display);
					event.gc.getTransform(prevTransform);
					Transform transform = new Transform(canvas.getDisplay());
					// Translate to the centre, rotate, then translate back, so the image turns
					// about the canvas centre and not its top-left corner. For example, on a
					// 100x100 canvas with value 90 the image turns a quarter turn about (50, 50).
					transform.translate(x + width / 2, y + height /2);
					transform.rotate(value);
					transform.translate(-x - width / 2, -y - height / 2);
					event.gc.setTransform(transform);
					event.gc.drawImage(progressRotate, x, y);
					event.gc.setTransform(prevTransform);
					prevTransform.dispose();
					transform.dispose();
				}
			} else 
				event.gc.drawImage(backgorundImage, x, y);
			event.gc.setBackground(centerColor);
			// Centres the disk on the canvas. With width 100 and centerSize 60 the oval starts at
			// x + 20.
			event.gc.fillOval(x + width / 2 - centerSize / 2, y + height / 2 - centerSize / 2, centerSize, centerSize);
			
			if(type == TYPE_PERCENT)
				drawCenterPercent(event, rect, height);
			else
				drawCenterImage(event, width);
		}

		private void drawCenterImage(PaintEvent event, int width) {
			event.gc.drawImage(centerImage, width / 2 - ( centerImage.getBounds().width / 2 ),  width / 2 - ( centerImage.getBounds().height / 2 ) );
		}

		// Centres the number and unit together as one run. For example, on a 100-wide canvas with
		// a 30-pixel number and a 10-pixel unit, posX = 50 - 20 = 30 and the unit starts at x 60.
		// The unit is shifted down by half its own height.
		private void drawCenterPercent(PaintEvent event, Rectangle rect, int height) {
			
			String centerText = getCenterText();
			event.gc.setFont(valueFont);
			Point textSize = event.gc.textExtent(centerText, SWT.DRAW_TAB);
			event.gc.setFont(measureFont);
			Point measureSize = event.gc.textExtent(measure, SWT.DRAW_TAB);
			int posX = rect.width / 2 - (textSize.x + measureSize.x)/2;
			event.gc.setFont(valueFont);
			event.gc.setForeground(graphColor);
			event.gc.drawText(centerText, posX, height/2 - textSize.y/2, true);
			event.gc.setFont(measureFont);
			event.gc.setForeground(graphColor);
			event.gc.drawText(measure, posX + textSize.x, height/2 - textSize.y/2 + measureSize.y/2, true);
		}
	};
	
	public void setMax(long max) {
		this.max = max;
		canvas.redraw();
	}

	/**
	 * Calls canvas.update after redraw so the paint runs at once instead of waiting in the event
	 * queue.
	 */
	public void update(long max, long value) {
		this.max = max;
		this.value = value;
		canvas.redraw();
		canvas.update();
	}
	
	public void update(long value) {
		this.value = value;
		canvas.redraw();
	}

	/**
	 * Applies textColor at the time of this call, so setTextColor only changes labels set
	 * afterwards.
	 */
	public void setText(String text) {
		label.setForeground(textColor);
		label.setText(text);
	}

	public void setLabelFont(Font font) {
		label.setFont(font);
	}
	
	public void setValueFont(Font font) {
		this.valueFont = font;
	}
	
	public void setMeasureFont(Font font) {
		this.measureFont = font;
	}

	public void setLabelBg(Color color) {
		label.setBackground(color);
		emptyLabel.setBackground(color);
	}
	
	public void setTextColor(Color color) {
		this.textColor = color;
	}
	
	private String getCenterText() {
		
		String str = null;
		if(type == TYPE_PERCENT) {
			// Float division, truncated toward zero: 1 of 3 gives 33. With max 0 the result is
			// Integer.MAX_VALUE, or 0 when value is also 0.
			int percent = (int) (((float) (value) / (float) max) * 100);
			str = Integer.toString(percent);
		} else {
			// Treats value as a byte count. It is converted to KB first, and the unit field is
			// changed as a side effect. For example, 5,242,880 gives 5120 KB, which takes the MB
			// branch and shows "5.0". Values below 1024 are shown as whole numbers and leave the
			// unit unchanged.
			if (value >= 1024) {
				double dValue = value / 1024.0;

				if (dValue >= 1024 * 1024) {
					dValue = dValue / (1024.0 * 1024.0);
					setMeasure("GB");
				} else if (dValue >= 1024) {
					dValue = dValue / 1024.0;
					setMeasure("MB");
				} else {
					setMeasure("KB");
				}
				str = toDoubleFormat1(Double.toString(dValue));
			} else {
				str = Long.toString(value);
			}
		}
		return str;
	}
	
	public void setMeasure(String measureText) {
		this.measure = measureText;
	}

	public void setGraphColor(Color color) {
		this.graphColor = color;
	}

	public void setCenterColor(Color color) {
		this.centerColor = color;
	}

	public void setCanvasColor(Color color) {
		canvas.setBackground(color);
	}

	public void setCenterImage(Image image) {
		this.centerImage = image;
	}

	public void setProgressImage(Image image) {
		this.progressRotate = image;
	}
	
	public void setProgressGroupImage(List<Image> list) {
	   this.groupImages = list;	
	}
	
	@Override
	public void setBackgroundImage(Image image) {
		this.backgorundImage = image;
	}

	/**
	 * Formats with one decimal place using String.format's default locale. It returns null for
	 * null or empty input, and returns the input unchanged if parsing fails.
	 */
	public static String toDoubleFormat1(String value) {
		if(null == value || value.isEmpty())
			return null;
		try {
			double data = Double.parseDouble(value);
			return String.format("%.1f", data);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return value;
	}
}
