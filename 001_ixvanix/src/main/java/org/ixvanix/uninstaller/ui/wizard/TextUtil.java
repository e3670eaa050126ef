package org.ixvanix.uninstaller.ui.wizard;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;

/**
 * Fits text into a widget of fixed width.
 */
public class TextUtil {
    private static final String ELLIPSIS = "...";

    private TextUtil() {
    }

    /**
     * Returns the text as it is when it fits into width pixels in the widget's font; otherwise
     * keeps as much of its start as fits together with a trailing "...".
     */
    public static String getLeftAlignedTextWithEllipsis(String text, StyledText widget, int width) {
        GC gc = new GC(widget);
        try {
            if (gc.textExtent(text).x <= width) {
                return text;
            }
            int end = text.length();
            while (end > 0 && gc.textExtent(text.substring(0, end) + ELLIPSIS).x > width) {
                end--;
            }
            return text.substring(0, end) + ELLIPSIS;
        } finally {
            gc.dispose();
        }
    }
}
