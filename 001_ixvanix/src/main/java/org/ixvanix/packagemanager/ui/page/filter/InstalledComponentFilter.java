package org.ixvanix.packagemanager.ui.page.filter;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.ixvanix.manager.pkg.Component;

/**
 * Shows only installed components, and the parents of installed components so that these can be
 * reached in the tree.
 */
public class InstalledComponentFilter extends ViewerFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return hasInstalled((Component) element);
	}

	private boolean hasInstalled(Component component) {
		if (component.getInstalledPackage() != null) {
			return true;
		}
		for (Component child : component.getChildren()) {
			if (hasInstalled(child)) {
				return true;
			}
		}
		return false;
	}
}
