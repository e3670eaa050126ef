package org.ixvanix.packagemanager.ui.page.filter;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.ixvanix.manager.pkg.Component;

/**
 * Hides the extension components (see ExtraComponentFilter.isExtraComponent) and everything below
 * them, for the Main SDK tab.
 */
public class RemoveExtraComponentFilter extends ViewerFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return !ExtraComponentFilter.isExtraComponent((Component) element);
	}
}
