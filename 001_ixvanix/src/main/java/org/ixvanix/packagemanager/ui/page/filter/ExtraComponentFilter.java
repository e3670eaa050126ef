package org.ixvanix.packagemanager.ui.page.filter;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.pkg.Package;

/**
 * Shows only the extension components, and the parents leading to them, for the Extension SDK
 * tab.
 */
public class ExtraComponentFilter extends ViewerFilter {

	private static final String EXTRAS_TREE_ITEM = "EXTRAS";

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return hasExtraComponent((Component) element);
	}

	private boolean hasExtraComponent(Component component) {
		if (isExtraComponent(component)) {
			return true;
		}
		for (Component child : component.getChildren()) {
			if (hasExtraComponent(child)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The EXTRAS group and the components read from an extension repository. A component the
	 * repositories no longer offer counts as a main one.
	 */
	static boolean isExtraComponent(Component component) {
		Package pkg = component.getRecentPackage();
		return pkg != null && (EXTRAS_TREE_ITEM.equals(pkg.getPackageName()) || pkg.isExtensionPackage());
	}
}
