package org.ixvanix.manager.util;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;

/**
 * Wraps text with line breaks so that each line fits a width in pixels in the font of a widget.
 */
public class TextUtil {

	private TextUtil() {
	}

	/**
	 * Breaks lines between words; a word wider than the width is broken inside. Line breaks of the
	 * text are kept.
	 */
	public static String getMultilinesText(String text, Control control, int width) {
		return wrap(text, control, width, true);
	}

	/** Breaks lines at any character, for text without blanks such as paths and URLs. */
	public static String getMultilinesText2(String text, Control control, int width) {
		return wrap(text, control, width, false);
	}

	private static String wrap(String text, Control control, int width, boolean atWords) {
		GC gc = new GC(control);
		gc.setFont(control.getFont());
		StringBuilder result = new StringBuilder();
		try {
			for (String line : text.split("\n", -1)) {
				if (result.length() > 0) {
					result.append('\n');
				}
				StringBuilder current = new StringBuilder();
				for (String piece : atWords ? line.split("(?<= )") : line.split("")) {
					if (current.length() > 0 && gc.textExtent(current + piece.trim()).x > width) {
						result.append(current.toString().trim()).append('\n');
						current.setLength(0);
					}
					// A piece wider than the line alone is cut into pieces that fit.
					while (atWords && piece.length() > 1 && gc.textExtent(piece.trim()).x > width) {
						int end = piece.length() - 1;
						while (end > 1 && gc.textExtent(piece.substring(0, end)).x > width) {
							end--;
						}
						result.append(piece, 0, end).append('\n');
						piece = piece.substring(end);
					}
					current.append(piece);
				}
				result.append(current);
			}
		} finally {
			gc.dispose();
		}
		return result.toString();
	}
}
