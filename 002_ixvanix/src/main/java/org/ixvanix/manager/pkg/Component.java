package org.ixvanix.manager.pkg;

import java.util.ArrayList;

import org.ixvanix.manager.exception.ProgressLog;

/**
 * One meta package as shown in the package tree, with its repository and installed versions, its
 * place in the tree and the state of its work. Made by ComponentManager.
 */
public class Component {

    /**
     * The action the component offers next: INSTALL when it is not installed, UNINSTALL when it
     * is, UPDATE when a newer version can be installed, and the -ING forms while that work runs.
     */
    public enum InstallState {
        INSTALL, UNINSTALL, INSTALLING, UNINSTALLING, UPDATE, UPDATING
    }

    private final String packageName;
    private Package recentPackage;
    private Package installedPackage;
    private Component parent = null;
    private final ArrayList<Component> children = new ArrayList<Component>();
    private volatile InstallState installState = InstallState.INSTALL;
    private Exception error = null;
    private final ArrayList<ProgressLog> progressLogs = new ArrayList<ProgressLog>();

    Component(String packageName, Package recentPackage, Package installedPackage) {
        this.packageName = packageName;
        this.recentPackage = recentPackage;
        this.installedPackage = installedPackage;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The repository version, or null when the repository no longer has the package. */
    Package getRecentPackage() {
        return recentPackage;
    }

    /** The installed version, or null when the component is not installed. */
    public Package getInstalledPackage() {
        return installedPackage;
    }

    void setInstalledPackage(Package installedPackage) {
        this.installedPackage = installedPackage;
    }

    /** The first component found to depend on this one; null for a root. */
    Component getParent() {
        return parent;
    }

    /** The first component found to depend on this one becomes its parent. */
    void addChild(Component child) {
        if (!children.contains(child)) {
            children.add(child);
        }
        if (child.parent == null) {
            child.parent = this;
        }
    }

    public InstallState getInstallState() {
        return installState;
    }

    public void setInstallState(InstallState installState) {
        this.installState = installState;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public void resetProgressLogs() {
        progressLogs.clear();
    }
}
