package org.ixvanix.packagemanager.ui.page.filter;

import java.util.HashSet;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.pkg.Package.ProfileType;

/**
 * Hides the components of the profiles switched off. A component of a hidden profile stays when
 * it leads to components of a shown one. All profiles are shown at first.
 */
public class ProfileTypeFilter extends ViewerFilter {

	private HashSet<ProfileType> hiddenProfiles = new HashSet<ProfileType>();

	public void showProfile(ProfileType type, boolean isShow) {
		if (isShow) {
			hiddenProfiles.remove(type);
		} else {
			hiddenProfiles.add(type);
		}
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return isShown((Component) element);
	}

	private boolean isShown(Component component) {
		if (!hiddenProfiles.contains(component.getProfileType())) {
			return true;
		}
		for (Component child : component.getChildren()) {
			if (isShown(child)) {
				return true;
			}
		}
		return false;
	}
}
