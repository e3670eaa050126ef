package org.ixvanix.manager.pkg;

import java.util.ArrayList;
import java.util.Collections;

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
    private ArrayList<Component> dependentComponents = new ArrayList<Component>();
    private boolean licenseAgreed = false;

    Component(String packageName, Package recentPackage, Package installedPackage) {
        this.packageName = packageName;
        this.recentPackage = recentPackage;
        this.installedPackage = installedPackage;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The repository version, or null when the repository no longer has the package. */
    public Package getRecentPackage() {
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
    public Component getParent() {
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

    /** The repository version, or the installed one when the repository no longer has it. */
    private Package getPackage() {
        return (recentPackage != null) ? recentPackage : installedPackage;
    }

    /** The package's label, or its name when it has none. */
    public String getDisplayName() {
        String label = getPackage().getLabel();
        return label.isEmpty() ? packageName : label;
    }

    /** From the first word of the name, e.g. "mobile-4.0-native-cli" is MOBILE. */
    public Package.ProfileType getProfileType() {
        String word = packageName.split("-")[0].toUpperCase();
        for (Package.ProfileType type : Package.ProfileType.values()) {
            if (type.name().equals(word)) {
                return type;
            }
        }
        return Package.ProfileType.NONE;
    }

    /** The installed version, or "" when the component is not installed. */
    public String getInstalledVersion() {
        return (installedPackage != null) ? installedPackage.getVersion().toString() : "";
    }

    /** The bytes its uninstallation removes. */
    public Long getUninstallSize() {
        PackageSet metaPkgs = new PackageSet();
        if (installedPackage != null) {
            metaPkgs.add(installedPackage);
        }
        return PackageManager.getTotalInstallSize(PackageManager.getInstance().getRemovablePackagesOfMetaPackages(metaPkgs));
    }

    /** The license text the user agrees to before installing, or "" when there is none. */
    public String getLicense() {
        return getPackage().getLicense();
    }

    public boolean hasLicense() {
        return !getLicense().isEmpty();
    }

    public boolean isLicenseAgreed() {
        return licenseAgreed;
    }

    public void setLicenseAgreed(boolean licenseAgreed) {
        this.licenseAgreed = licenseAgreed;
    }

    /** The notice the user confirms before installing, or "" when there is none. */
    public String getPopupString() {
        return getPackage().getPopup();
    }

    public boolean hasPopup() {
        return !getPopupString().isEmpty();
    }

    /** Why the component cannot be installed in an SDK whose path has non-ASCII characters, or "". */
    public String getPreventInstall() {
        return getPackage().getPreventInstall();
    }

    public ArrayList<Component> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /** The top of the tree this component stands in; itself for a root. */
    public Component getRootComponent() {
        Component root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        return root;
    }

    /** The components without children below this one, each once. */
    public ArrayList<Component> getLeafDecendents() {
        ArrayList<Component> leaves = new ArrayList<Component>();
        for (Component child : children) {
            for (Component leaf : child.hasChildren() ? child.getLeafDecendents() : Collections.singletonList(child)) {
                if (!leaves.contains(leaf)) {
                    leaves.add(leaf);
                }
            }
        }
        return leaves;
    }

    /** The components installed or removed together with this one, as the user confirmed them. */
    public ArrayList<Component> getDependentComponents() {
        return dependentComponents;
    }

    public void setDependentComponents(ArrayList<Component> dependentComponents) {
        this.dependentComponents = dependentComponents;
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

    /** The error of the last failed install or uninstall, or null. */
    public Exception getError() {
        return error;
    }

    public void addProgressLog(String message, ProgressLog.LogType type) {
        progressLogs.add(new ProgressLog(message, type));
    }

    public ArrayList<ProgressLog> getProgressLogs() {
        return progressLogs;
    }

    public void resetProgressLogs() {
        progressLogs.clear();
    }
}
