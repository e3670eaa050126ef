package org.ixvanix.manager.pkg;

import java.util.LinkedHashSet;

/**
 * Packages in the order they were added, at most one per name (Package equality goes by name).
 * clone() gives a PackageSet with the same packages, and toString() lists the names, e.g.
 * "[a, b]".
 */
public class PackageSet extends LinkedHashSet<Package> {
    private static final long serialVersionUID = 1L;

    /** Returns null when no package has the name. */
    public Package getPackageByName(String name) {
        for (Package pkg : this) {
            if (pkg.getPackageName().equals(name)) {
                return pkg;
            }
        }
        return null;
    }

    public boolean hasPackageByName(String name) {
        return getPackageByName(name) != null;
    }
}
