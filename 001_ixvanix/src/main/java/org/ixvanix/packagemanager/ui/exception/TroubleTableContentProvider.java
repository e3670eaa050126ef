package org.ixvanix.packagemanager.ui.exception;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Table content over the list of error codes given as input.
 */
public class TroubleTableContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        return ((ArrayList<?>) inputElement).toArray();
    }
}
