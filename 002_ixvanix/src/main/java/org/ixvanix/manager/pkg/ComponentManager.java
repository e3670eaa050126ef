package org.ixvanix.manager.pkg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.ixvanix.manager.pkg.Component.InstallState;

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
     * INSTALL when the meta package is not installed; UPDATE when it is and something of it is
     * newer or missing, unless it holds other meta packages (those are updated one by one);
     * otherwise UNINSTALL.
     */
    public InstallState calculateInstallState(Component comp) {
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
        for (Component comp : components.values()) {
            comp.setInstalledPackage(pm.getInstalledPackageByName(comp.getPackageName()));
            InstallState state = comp.getInstallState();
            if (state != InstallState.INSTALLING && state != InstallState.UNINSTALLING
                    && state != InstallState.UPDATING) {
                comp.setInstallState(calculateInstallState(comp));
            }
        }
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
