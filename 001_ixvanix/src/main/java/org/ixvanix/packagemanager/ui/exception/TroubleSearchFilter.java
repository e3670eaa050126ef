/*
 * Keeps only ErrorCode rows whose message contains the current text of a search field, ignoring
 * case. The field is read again on every select call, so the viewer only re-filters when it is
 * refreshed.
 */
package org.ixvanix.packagemanager.ui.exception;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Text;
import org.ixvanix.manager.exception.ErrorController.ErrorCode;

public class TroubleSearchFilter extends ViewerFilter {
    private Text parentTextSearch;

    TroubleSearchFilter(Text textTroubleFilter) {
        parentTextSearch = textTroubleFilter;
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        ErrorCode errorCode = (ErrorCode) element;

        String errorMsgLower = errorCode.getErrorMessage().toLowerCase();
        String searchMsgLower = parentTextSearch.getText().toLowerCase();
        // Empty search text keeps every row, since every string contains the empty string.
        if (errorMsgLower.contains(searchMsgLower)) {
            return true;
        }
        return false;
    }

}
