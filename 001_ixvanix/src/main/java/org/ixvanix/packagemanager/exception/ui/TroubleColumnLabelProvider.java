package org.ixvanix.packagemanager.exception.ui;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.swt.widgets.Event;
import org.ixvanix.manager.exception.ErrorController;

/**
 * This class provides descriptions for trouble table.
 */
public class TroubleColumnLabelProvider extends OwnerDrawLabelProvider {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void measure(Event event, Object element) {
		// Every error row gets a fixed height of 26 pixels, whatever the message length.
		event.height = 26;
	}

	/**
	 * Overrides paint method {@link OwnerDrawLabelProvider#paint}
	 * 
	 * @param event
	 *            paint event
	 * @param element
	 *            description for trouble table
	 */
	@Override
	protected void paint(Event event, Object element) {
		final ErrorController.ErrorCode errorCode = (ErrorController.ErrorCode) element;

		// Newlines are removed so the message draws as one line, which the centering below
		// assumes.
		String message = errorCode.getErrorMessage().replace("\n", "");

		// The text is centred vertically in the row, e.g. a row 26 high with text 14 high gives an
		// offset of 6.
		int text_offsetY = (event.getBounds().height - event.gc.textExtent(message).y) / 2;
		event.gc.drawText(message, event.getBounds().x + 8, event.getBounds().y + text_offsetY, true);

		return;
	}
}
