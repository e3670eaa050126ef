package org.ixvanix.manager.pkg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import org.ixvanix.manager.pkg.Component.InstallState;
import org.ixvanix.manager.pkg.Package.ProfileType;

/**
 * Builds the component tree over the meta packages: one component per recent or installed meta
 * package, the meta packages among a component's install dependencies as its children, and the
 * components that no other one depends on as the roots. A component depends on its children and,
 * through them, on all its descendants.
 */
public class ComponentManager {

    private static ComponentManager instance = null;

    private LinkedHashMap<String, Component> components = new LinkedHashMap<String, Component>();
    private ArrayList<Component> rootComponents = new ArrayList<Component>();
    /** The profiles whose components the window shows; all at start. */
    private final EnumSet<ProfileType> filteredProfile = EnumSet.allOf(ProfileType.class);

    private ComponentManager() {
    }

    public static synchronized ComponentManager getInstance() {
        if (instance == null) {
            instance = new ComponentManager();
        }
        return instance;
    }

    /**
     * Builds the tree from the packages PackageManager holds now. An installed meta package that
     * the repository no longer has still gets a component, so it can be removed.
     */
    public synchronized void init() {
        PackageManager pm = PackageManager.getInstance();
        LinkedHashMap<String, Component> newComponents = new LinkedHashMap<String, Component>();
        for (Package pkg : pm.getRecentPackages()) {
            if (pkg.isMeta()) {
                newComponents.put(pkg.getPackageName(),
                        new Component(pkg.getPackageName(), pkg, pm.getInstalledPackageByName(pkg.getPackageName())));
            }
        }
        for (Package pkg : pm.getInstalledPackages()) {
            if (pkg.isMeta() && !newComponents.containsKey(pkg.getPackageName())) {
                newComponents.put(pkg.getPackageName(), new Component(pkg.getPackageName(), null, pkg));
            }
        }

        for (Component comp : newComponents.values()) {
            for (String name : getDependentPackageNames(comp)) {
                Component child = newComponents.get(name);
                if (child != null && child != comp) {
                    comp.addChild(child);
                }
            }
        }

        ArrayList<Component> roots = new ArrayList<Component>();
        for (Component comp : newComponents.values()) {
            comp.setInstallState(calculateInstallState(comp));
            if (comp.getParent() == null) {
                roots.add(comp);
            }
        }

        components = newComponents;
        rootComponents = roots;
    }

    /** The install dependencies of the repository version, or of the installed one without it. */
    private static Collection<String> getDependentPackageNames(Component comp) {
        Package pkg = (comp.getRecentPackage() != null) ? comp.getRecentPackage() : comp.getInstalledPackage();
        return pkg.getDependentPackageNames();
    }

    /**
     * A group takes its state from its children, which the window installs one by one without the
     * group's own meta package: INSTALL while one of them is to install, else UPDATE while one can
     * be updated, else UNINSTALL. Otherwise INSTALL when the meta package is not installed; UPDATE
     * when it is and something of it is newer or missing; otherwise UNINSTALL.
     */
    public InstallState calculateInstallState(Component comp) {
        if (comp.hasChildren()) {
            InstallState state = InstallState.UNINSTALL;
            for (Component child : comp.getChildren()) {
                InstallState childState = calculateInstallState(child);
                if (childState == InstallState.INSTALL) {
                    return InstallState.INSTALL;
                }
                if (childState == InstallState.UPDATE) {
                    state = InstallState.UPDATE;
                }
            }
            return state;
        }
        PackageManager pm = PackageManager.getInstance();
        Package installed = pm.getInstalledPackageByName(comp.getPackageName());
        if (installed == null) {
            return InstallState.INSTALL;
        }
        if (!pm.hasMetaPackagesInChildren(installed) && pm.isMetaUpdatable(installed)) {
            return InstallState.UPDATE;
        }
        return InstallState.UNINSTALL;
    }

    /**
     * Takes up the installed packages after an install or uninstall. Components whose work is
     * still running keep their state.
     */
    public synchronized void refresh() {
        PackageManager pm = PackageManager.getInstance();
        for (Iterator<Component> it = components.values().iterator(); it.hasNext();) {
            Component comp = it.next();
            Package installed = pm.getInstalledPackageByName(comp.getPackageName());
            if (installed == null && comp.getRecentPackage() == null) {
                it.remove();
                if (rootComponents.remove(comp)) {
                    for (Component child : comp.getChildren()) {
                        rootComponents.add(child);
                    }
                }
                continue;
            }
            comp.setInstalledPackage(installed);
            InstallState state = comp.getInstallState();
            if (state != InstallState.INSTALLING && state != InstallState.UNINSTALLING
                    && state != InstallState.UPDATING) {
                comp.setInstallState(calculateInstallState(comp));
            }
        }
    }

    /** The roots of the tree. */
    public ArrayList<Component> getComponentList() {
        return new ArrayList<Component>(rootComponents);
    }

    public Set<ProfileType> getFilteredProfile() {
        return filteredProfile;
    }

    public void setFilteredProfile(ProfileType type, boolean isShow) {
        if (isShow) {
            filteredProfile.add(type);
        } else {
            filteredProfile.remove(type);
        }
    }

    public boolean isExistProfileType(ProfileType type) {
        for (Component comp : components.values()) {
            if (comp.getProfileType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * The components the given one depends on that are still to install or update; they are
     * installed with it.
     */
    public ArrayList<Component> getSelectGroupComponentsToInstall(Component comp) {
        ArrayList<Component> result = new ArrayList<Component>();
        for (Component dep : getDependentComponentsBySelectGroup(comp)) {
            if (dep.getInstallState() == InstallState.INSTALL || dep.getInstallState() == InstallState.UPDATE) {
                result.add(dep);
            }
        }
        return result;
    }

    /** The installed components that depend on the given one; they are removed with it. */
    public ArrayList<Component> getSelectGroupComponentsToUninstall(Component comp) {
        ArrayList<Component> result = new ArrayList<Component>();
        for (Component dep : getReverseDependentComponentsBySelectGroup(comp)) {
            if (dep.getInstalledPackage() != null) {
                result.add(dep);
            }
        }
        return result;
    }

    /** The components in install order: each after the ones of the list it depends on. */
    public static ArrayList<Component> getSortedComponentsByInstallOrder(ArrayList<Component> comps) {
        ArrayList<Component> result = new ArrayList<Component>();
        ArrayList<Component> visited = new ArrayList<Component>();
        for (Component comp : comps) {
            addAfterDependencies(comp, comps, visited, result);
        }
        return result;
    }

    private static void addAfterDependencies(Component comp, ArrayList<Component> comps, ArrayList<Component> visited,
            ArrayList<Component> result) {
        if (visited.contains(comp)) {
            return;
        }
        visited.add(comp);
        ArrayList<Component> deps = getInstance().getDependentComponentsBySelectGroup(comp);
        for (Component dep : comps) {
            if (deps.contains(dep)) {
                addAfterDependencies(dep, comps, visited, result);
            }
        }
        result.add(comp);
    }

    /** True when a component to install with the given one is not an extension's. */
    public boolean existsMainComponentsBySelectedGroup(Component comp) {
        for (Component dep : getSelectGroupComponentsToInstall(comp)) {
            if (!dep.getRecentPackage().isExtensionPackage()) {
                return true;
            }
        }
        return false;
    }

    /** True when a package to install for the given component comes from the main repository. */
    public boolean existsRepoPackagesToInstallByDependency(Component comp) {
        for (Package pkg : getInstallablePackagesOfComponent(comp)) {
            if (!pkg.isExtensionPackage()) {
                return true;
            }
        }
        return false;
    }

    /** Returns null when no component has the name. */
    public Component getComponentByName(String name) {
        return components.get(name);
    }

    /** The packages to install for the component, in install order. */
    public PackageSet getInstallablePackagesOfComponent(Component comp) {
        return PackageManager.getInstance().getInstallablePackagesOfMetaPackageNames(
                Collections.singletonList(comp.getPackageName()));
    }

    /**
     * The components the given one depends on, directly or through others. Cancelling its
     * uninstallation must cancel theirs too. A null component gives an empty list.
     */
    public ArrayList<Component> getDependentComponentsBySelectGroup(Component comp) {
        ArrayList<Component> result = new ArrayList<Component>();
        if (comp != null) {
            addDependentComponents(comp, comp, result);
        }
        return result;
    }

    private void addDependentComponents(Component origin, Component comp, ArrayList<Component> result) {
        for (String name : getDependentPackageNames(comp)) {
            Component dep = components.get(name);
            if (dep != null && dep != origin && !result.contains(dep)) {
                result.add(dep);
                addDependentComponents(origin, dep, result);
            }
        }
    }

    /**
     * The components that depend on the given one, directly or through others. Cancelling its
     * installation must cancel theirs too. A null component gives an empty list.
     */
    public ArrayList<Component> getReverseDependentComponentsBySelectGroup(Component comp) {
        ArrayList<Component> result = new ArrayList<Component>();
        if (comp != null) {
            for (Component other : components.values()) {
                if (other != comp && getDependentComponentsBySelectGroup(other).contains(comp)) {
                    result.add(other);
                }
            }
        }
        return result;
    }
}
