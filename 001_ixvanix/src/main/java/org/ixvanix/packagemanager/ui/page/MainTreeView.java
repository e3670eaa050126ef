/*
 * Main tree view that filters components by profile type and can also apply an installed-component
 * filter. The profile filter starts from the set of profiles stored in the component manager.
 * showProfile updates both the filter and that stored set, then collapses and refreshes the tree
 * so the change takes effect. Both overrides then hand the change to CommonTreeView.
 */
package org.ixvanix.packagemanager.ui.page;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.ixvanix.manager.core.ContentProvider;
import org.ixvanix.manager.pkg.Package.ProfileType;
import org.ixvanix.manager.util.Log;
import org.ixvanix.packagemanager.ui.page.filter.InstalledComponentFilter;
import org.ixvanix.packagemanager.ui.page.filter.ProfileTypeFilter;
import org.ixvanix.packagemanager.ui.page.filter.RemoveExtraComponentFilter;

public class MainTreeView extends CommonTreeView {
    InstalledComponentFilter installedFilter = null;
    ProfileTypeFilter profileTypeFilter = null;
    private static final Logger logger = Log.getLogger(MainTreeView.class);

    MainTreeView(ContentProvider contentProvider, ViewController viewController, Composite parent) {
        super(contentProvider, viewController, parent, SWT.NONE, logger);

        profileTypeFilter = new ProfileTypeFilter();
        // Every ProfileType is shown only if the component manager's filtered-profile set contains
        // it, so the tree opens with the saved selection.
        for (ProfileType profileType : ProfileType.values()) {
            profileTypeFilter.showProfile(profileType, contentProvider.getCompMgr()
                    .getFilteredProfile().contains(profileType));
        }
        treeViewer.addFilter(profileTypeFilter);

        installedFilter = new InstalledComponentFilter();
        treeViewer.addFilter(installedFilter);
    }

    @Override
    public void showInstalledComponents(boolean isShow) {
        if (isShow) {
            // Removing before adding keeps a single registration of the filter when isShow is true
            // more than once.
            treeViewer.removeFilter(installedFilter);
            treeViewer.addFilter(installedFilter);
            treeViewer.expandAll();
        } else {
            // The tree is collapsed before the filter is removed, so the unfiltered tree shows up
            // collapsed.
            treeViewer.collapseAll();
            treeViewer.removeFilter(installedFilter);
        }

        super.showInstalledComponents(isShow);
    }

    @Override
    public void showProfile(ProfileType type, boolean isShow) {
        profileTypeFilter.showProfile(type, isShow);
        // The component manager's filtered-profile set is updated along with the filter, so the
        // constructor of a later MainTreeView starts from this choice.
        contentProvider.getCompMgr().setFilteredProfile(type, isShow);

        treeViewer.collapseAll();
        // Refreshing re-runs all filters, so the changed profile filter applies to the
        // now-collapsed tree.
        treeViewer.refresh();

        super.showProfile(type, isShow);
    }

    @Override
    public void removeExtraComponents() {
        // Each call adds a new RemoveExtraComponentFilter; nothing here removes it.
        treeViewer.addFilter(new RemoveExtraComponentFilter());
    }
}
