package org.ixvanix.manager.pkg;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.ExtRepositoryManager;
import org.ixvanix.manager.core.RepositoryManager;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.core.config.PropertyParser;
import org.ixvanix.manager.core.model.ExtensionInformation;
import org.ixvanix.manager.core.model.Property;
import org.ixvanix.manager.core.model.PropertySection;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.manager.util.ResourceUtil;

/**
 * Holds the packages of the repository and of the active extension repositories (the recent
 * packages) and the installed packages, and answers what to install, update or remove.
 *
 * The installed list is <SDK>/.info/installedpackage.list, one section per package with the
 * package's own list keys, so a package reads back as it was read from the repository. Adding or
 * removing an installed package replaces the installed set with a changed copy, so a set got
 * earlier stays as it was while it is iterated.
 */
public class PackageManager {
    private static final Logger logger = Log.getLogger(PackageManager.class);

    private static PackageManager instance = null;

    private PackageSet repoPackages = new PackageSet();
    private PackageSet extensionPackages = new PackageSet();
    private PackageSet recentPackages = new PackageSet();
    private volatile PackageSet installedPackages = new PackageSet();

    private PackageManager() {
    }

    public static synchronized PackageManager getInstance() {
        if (instance == null) {
            instance = new PackageManager();
        }
        return instance;
    }

    /**
     * Reads the installed list and, when isOnline, the package lists of the repository and of the
     * active extension repositories. Offline the installed packages stand in for the recent ones.
     * A repository that cannot be read is only logged, so the manager can start disconnected; a
     * failed extension repository keeps its error.
     */
    public void init(boolean isOnline) throws UMException {
        extensionPackages = new PackageSet();
        if (isOnline) {
            for (ExtensionInformation ext : ExtRepositoryManager.getInstance().getCurrentExtensions()) {
                if (!ext.getActivateStatus()) {
                    continue;
                }
                try {
                    ext.setError(null);
                    extensionPackages.addAll(PackageUtil.readPackageListFromRepository(ext.getRepository(), true,
                            ext.getId()));
                } catch (UMException e) {
                    logger.error("Cannot read the package list of extension repository " + ext.getRepository());
                    logger.throwing(e);
                    ext.setError(e);
                }
            }
        }
        reloadPackageInfo(Config.getInstance().getDistributionURL(), isOnline);
    }

    /**
     * Reads the installed list and the package list of repoURL again; the extension packages stay.
     * A repository that cannot be read is only logged, as in init.
     */
    public void reloadPackageInfo(String repoURL, boolean isOnline) throws UMException {
        installedPackages = readInstalledList();
        repoPackages = new PackageSet();
        if (!isOnline) {
            recentPackages = (PackageSet) installedPackages.clone();
            return;
        }
        if (repoURL != null && !repoURL.isEmpty()) {
            try {
                repoPackages = PackageUtil.readPackageListFromRepository(repoURL, getTargetSnapshotPath());
            } catch (UMException e) {
                logger.error("Cannot read the package list of " + repoURL);
                logger.throwing(e);
            }
        }
        updateRecentPackages();
    }

    /** Drops the packages of all extension repositories. */
    public void resetExtensionPackages() {
        extensionPackages = new PackageSet();
        updateRecentPackages();
    }

    /** Adds the packages of the extension repository; a repository that cannot be read throws. */
    public void addExtensionPackagesFromRepository(ExtensionInformation ext) throws UMException {
        extensionPackages.addAll(PackageUtil.readPackageListFromRepository(ext.getRepository(), true, ext.getId()));
        updateRecentPackages();
    }

    /** A name in both keeps the repository's package. */
    private void updateRecentPackages() {
        PackageSet recent = new PackageSet();
        recent.addAll(repoPackages);
        recent.addAll(extensionPackages);
        recentPackages = recent;
    }

    /**
     * The snapshot chosen as InstallController.updateConfiguration records it: Target-Snapshot when
     * auto-update is off, else the latest snapshot of a remote repository. Null lets the package
     * list be read from the repository's latest snapshot, or from its root for a local image.
     */
    private String getTargetSnapshotPath() {
        Config config = Config.getInstance();
        String snapshotPath = config.getSnapshotPath();
        if (!config.isAutoUpdate() && snapshotPath != null && !snapshotPath.isEmpty()
                && !snapshotPath.equalsIgnoreCase("null")) {
            return snapshotPath;
        }

        RepositoryManager repoMgr = RepositoryManager.getInstance();
        if (!repoMgr.isLocalServerType() && repoMgr.getLatestSnapshot() != null) {
            return repoMgr.getLatestSnapshot().getPath();
        }
        return null;
    }

    private static String getInstalledListPath() {
        return PathUtil.getFromInstalledPath(Config.INFO_DIRECTORY, Config.INSTALLED_PACKAGE_LIST_FILE_NAME);
    }

    /** A missing list means nothing is installed. */
    private static PackageSet readInstalledList() throws UMException {
        PackageSet result = new PackageSet();
        File listFile = new File(getInstalledListPath());
        if (!listFile.exists()) {
            return result;
        }

        List<PropertySection> sections;
        try {
            sections = new PropertyParser().readFromFile(listFile);
        } catch (UMException e) {
            throw new UMException(ErrorController.ErrorCode.FAILED_TO_READ_PACKAGE_INSTALL_LIST_FILE,
                    listFile.getAbsolutePath(), e);
        }
        for (PropertySection section : sections) {
            result.add(new Package(section.getProperties(), null));
        }
        return result;
    }

    public synchronized void saveInstalledList() throws UMException {
        File listFile = new File(getInstalledListPath());
        listFile.getParentFile().mkdirs();

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(listFile), StandardCharsets.UTF_8));
            for (Package pkg : installedPackages) {
                for (Property property : pkg.getProperties()) {
                    writer.write(property.getName() + ": " + property.getValue() + "\n");
                }
                writer.write("\n");
            }
            writer.close();
        } catch (IOException e) {
            logger.error("Cannot write the installed package list => " + listFile.getAbsolutePath());
            throw new UMException(ErrorController.ErrorCode.FAILED_TO_WRITE_PACKAGE_INSTALL_LIST_FILE,
                    listFile.getAbsolutePath(), e);
        } finally {
            ResourceUtil.closeObjectSilently(writer);
        }
    }

    /** A package already installed under the name is replaced. */
    public synchronized void addPackageToInstalledPackages(Package pkg) {
        PackageSet installed = (PackageSet) installedPackages.clone();
        installed.remove(pkg);
        installed.add(pkg);
        installedPackages = installed;
    }

    public synchronized void removeFromInstalledPackages(Package pkg) {
        PackageSet installed = (PackageSet) installedPackages.clone();
        installed.remove(pkg);
        installedPackages = installed;
    }

    public PackageSet getInstalledPackages() {
        return installedPackages;
    }

    /** The packages of the repository alone. */
    public PackageSet getRepoPackages() {
        return repoPackages;
    }

    /** The name of the package list of this platform, e.g. "pkg_list_ubuntu-64". */
    public static String getPackageListFileName() {
        return PackageUtil.getPackageListFileName();
    }

    /** The packages of the repository and of the active extension repositories. */
    public PackageSet getRecentPackages() {
        return recentPackages;
    }

    public List<String> getInstalledPkgNames() {
        List<String> names = new ArrayList<String>();
        for (Package pkg : installedPackages) {
            names.add(pkg.getPackageName());
        }
        return names;
    }

    /** Looks the name up among the recent packages; null when absent. */
    public Package getPackageByName(String name) {
        return recentPackages.getPackageByName(name);
    }

    public Package getInstalledPackageByName(String name) {
        return installedPackages.getPackageByName(name);
    }

    public boolean isInstalledPackage(Package pkg) {
        return installedPackages.contains(pkg);
    }

    public boolean isInstalledPackage(String name) {
        return installedPackages.hasPackageByName(name);
    }

    /** True when the package is installed with a lower version than the recent one. */
    public boolean isUpdatable(Package pkg) {
        Package installed = getInstalledPackageByName(pkg.getPackageName());
        Package recent = getPackageByName(pkg.getPackageName());
        return installed != null && recent != null && installed.getVersion().compareTo(recent.getVersion()) < 0;
    }

    /**
     * True when the meta package is installed and something of it is still to install: the meta
     * package itself or a dependency is newer, or a dependency is not installed.
     */
    public boolean isMetaUpdatable(Package meta) {
        return isInstalledPackage(meta)
                && !getInstallablePackagesOfMetaPackageNames(Collections.singletonList(meta.getPackageName())).isEmpty();
    }

    public boolean hasMetaPackagesInChildren(Package meta) {
        for (String name : meta.getDependentPackageNames()) {
            Package child = getPackageByName(name);
            if (child == null) {
                child = getInstalledPackageByName(name);
            }
            if (child != null && child.isMeta()) {
                return true;
            }
        }
        return false;
    }

    /** True when the recent package of the name is not installed or is an update. */
    public boolean isInstallablePackage(String name) {
        Package pkg = getPackageByName(name);
        return pkg != null && (!installedPackages.hasPackageByName(name) || isUpdatable(pkg));
    }

    /**
     * The installable packages among the named meta packages and all their dependencies, each
     * after its dependencies, so the set is in install order. Names not in the repository are
     * skipped.
     */
    public PackageSet getInstallablePackagesOfMetaPackageNames(List<String> metaPkgNames) {
        PackageSet all = new PackageSet();
        HashSet<String> visited = new HashSet<String>();
        for (String name : metaPkgNames) {
            addWithDependencies(recentPackages, name, visited, all);
        }

        PackageSet result = new PackageSet();
        for (Package pkg : all) {
            if (isInstallablePackage(pkg.getPackageName())) {
                result.add(pkg);
            }
        }
        return result;
    }

    /**
     * The given installed meta packages and the installed packages they depend on that no other
     * installed package needs, dependents before their dependencies.
     */
    public PackageSet getRemovablePackagesOfMetaPackages(PackageSet metaPkgs) {
        PackageSet installed = installedPackages;
        PackageSet candidates = new PackageSet();
        HashSet<String> visited = new HashSet<String>();
        for (Package meta : metaPkgs) {
            addWithDependencies(installed, meta.getPackageName(), visited, candidates);
        }

        // A package still needed from outside is kept, and that may keep its own dependencies in
        // turn, so this repeats until nothing changes.
        boolean changed = true;
        while (changed) {
            changed = false;
            for (Package pkg : (PackageSet) candidates.clone()) {
                if (metaPkgs.contains(pkg)) {
                    continue;
                }
                for (Package other : installed) {
                    if (!candidates.contains(other) && other.hasDependencyOn(pkg)) {
                        candidates.remove(pkg);
                        changed = true;
                        break;
                    }
                }
            }
        }

        List<Package> ordered = new ArrayList<Package>(candidates);
        Collections.reverse(ordered);
        PackageSet result = new PackageSet();
        result.addAll(ordered);
        return result;
    }

    /** Adds the named package of source after its dependencies; each name is visited once. */
    private static void addWithDependencies(PackageSet source, String name, HashSet<String> visited,
            PackageSet result) {
        if (!visited.add(name)) {
            return;
        }
        Package pkg = source.getPackageByName(name);
        if (pkg == null) {
            logger.trace("\tNo package of the name => " + name);
            return;
        }
        for (String depName : pkg.getDependentPackageNames()) {
            addWithDependencies(source, depName, visited, result);
        }
        result.add(pkg);
    }

    /** The installed packages that the package names as conflicts. */
    public PackageSet getConflictPackages(Package pkg) {
        PackageSet result = new PackageSet();
        for (String name : pkg.getConflictPackageNames()) {
            Package conflict = getInstalledPackageByName(name);
            if (conflict != null) {
                result.add(conflict);
            }
        }
        return result;
    }

    public static long getTotalDownloadSize(PackageSet pkgs) {
        long total = 0;
        for (Package pkg : pkgs) {
            total += pkg.getPackageSize();
        }
        return total;
    }

    public static long getTotalInstallSize(PackageSet pkgs) {
        long total = 0;
        for (Package pkg : pkgs) {
            total += pkg.getUncompressedPackageSize();
        }
        return total;
    }
}
