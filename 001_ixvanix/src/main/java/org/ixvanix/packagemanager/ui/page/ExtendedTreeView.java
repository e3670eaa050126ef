/*
 * Tree view that starts with an InstalledComponentFilter applied and lets callers switch that
 * filter on or off. Switching it on expands the whole tree; switching it off expands two levels.
 * Either way the change is then passed to CommonTreeView.
 */
package org.ixvanix.packagemanager.ui.page;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.ixvanix.manager.core.ContentProvider;
import org.ixvanix.manager.util.Log;
import org.ixvanix.packagemanager.ui.page.filter.ExtraComponentFilter;
import org.ixvanix.packagemanager.ui.page.filter.InstalledComponentFilter;

public class ExtendedTreeView extends CommonTreeView {
    InstalledComponentFilter installedFilter = null;
    private static final Logger logger = Log.getLogger(ExtendedTreeView.class);

    ExtendedTreeView(ContentProvider contentProvider, ViewController viewController,
            Composite parent) {
        super(contentProvider, viewController, parent, SWT.NONE, logger);
        installedFilter = new InstalledComponentFilter();

        treeViewer.addFilter(installedFilter);
    }

    @Override
    public void showInstalledComponents(boolean isShow) {
        if (isShow) {
            // Removing before adding keeps the same filter instance from being registered twice
            // when isShow is true on repeated calls.
            treeViewer.removeFilter(installedFilter);
            treeViewer.addFilter(installedFilter);

            treeViewer.expandAll();
        } else {
            treeViewer.removeFilter(installedFilter);
            // With the filter removed, the tree is opened to two levels instead of fully expanded.
            treeViewer.expandToLevel(2);
        }

        super.showInstalledComponents(isShow);
    }

    @Override
    public void removeExtraComponents() {
        // Each call registers a new ExtraComponentFilter instance, and this class never removes
        // one.
        treeViewer.addFilter(new ExtraComponentFilter());
    }
}
