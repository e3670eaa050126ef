/*
 * Keeps a trouble-table row only when its error message contains the text typed in the given
 * search widget, ignoring case.
 */
package org.ixvanix.packagemanager.exception.ui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Text;
import org.ixvanix.manager.exception.ErrorController;

/**
 * This class provides filter for search text widget.
 */
public class TroubleSearchFilter extends ViewerFilter {
	private Text parentTextSearch;

	TroubleSearchFilter(Text textTroubleFilter) {
		parentTextSearch = textTroubleFilter;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// The text is read from the widget each time select runs, so the filter follows whatever
		// the field holds when filtering happens. An empty field keeps every row, since any string
		// contains "".
		ErrorController.ErrorCode errorCode = (ErrorController.ErrorCode) element;

		String errorMsgLower = errorCode.getErrorMessage().toLowerCase();
		String searchMsgLower = parentTextSearch.getText().toLowerCase();

		if (errorMsgLower.contains(searchMsgLower))
			return true;

		return false;
	}
}
