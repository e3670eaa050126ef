package org.ixvanix.packagemanager.ui.provider.common;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.ixvanix.manager.pkg.Component;

/**
 * Tree content over a List of root components; the children of a component are its child
 * components.
 */
public class ItemTreeContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		return ((List<?>) inputElement).toArray();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return ((Component) parentElement).getChildren().toArray();
	}

	/**
	 * The viewer needs the parent to reach an item not created yet, e.g. when expanding to a
	 * component below collapsed ones.
	 */
	@Override
	public Object getParent(Object element) {
		return ((Component) element).getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		return ((Component) element).hasChildren();
	}
}
