/*
 * Owner-draws each ErrorCode row of a column at a fixed 30 pixel height. Each cell shows the
 * code's error message on one line, in a 13px dark gray font from the shared
 * WizardUIResourceHandler, 10 pixels from the left and centered vertically.
 */
package org.ixvanix.packagemanager.ui.exception;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.ixvanix.manager.exception.ErrorController.ErrorCode;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFontSize;

public class TroubleColumnLabelProvider extends OwnerDrawLabelProvider {
    @Override
    protected void measure(Event event, Object element) {
        event.height = 30;
    }

    @Override
    protected void paint(Event event, Object element) {
        ErrorCode errorCode = (ErrorCode) element;
        WizardUIResourceHandler instance = WizardUIResourceHandler.getInstance();

        event.gc.setFont(instance.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NONE));
        event.gc.setForeground(instance.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58));

        // Newlines are removed so the text is one line high and the centering below stays correct.
        String errorMessage = errorCode.getErrorMessage().replace("\n", "");
        // Splits the spare height evenly above and below the text: a 30px cell with 16px-tall text
        // starts (30 - 16) / 2 = 7 pixels down.
        int textOffsetY = (event.getBounds().height - event.gc.textExtent(errorMessage).y) / 2;
        event.gc.drawText(errorMessage, event.getBounds().x + 10, event.getBounds().y
                + textOffsetY, true);
    }
}
