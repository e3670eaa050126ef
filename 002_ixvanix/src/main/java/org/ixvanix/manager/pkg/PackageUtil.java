package org.ixvanix.manager.pkg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.stream.FileImageInputStream;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.Install.IInstallUninstallPackageProgressMonitor;
import org.ixvanix.manager.core.Install.InstallUninstallPackageProgressMonitor;
import org.ixvanix.manager.core.Install.PackageUninstaller;
import org.ixvanix.manager.core.InstallController;
import org.ixvanix.manager.core.RepositoryUtil;
import org.ixvanix.manager.core.UMNullProgressMonitor;
import org.ixvanix.manager.core.config.PropertyParser;
import org.ixvanix.manager.core.config.SDKInfo;
import org.ixvanix.manager.core.model.PropertySection;
import org.ixvanix.manager.core.model.Snapshot;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.DownloadProgressMonitor;
import org.ixvanix.manager.util.Downloader;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.NetworkUtil;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.manager.util.PlatformUtil;

/**
 * Resolves package lists from a repository and removes installed packages and package info that no
 * longer belong to the installed set.
 */
public class PackageUtil {
    private static final Logger logger = Log.getLogger(PackageUtil.class);

    /** Read package list file itself and make package set.
     *
     * @param repoURL the repository URL */
    static PackageSet readPackageListFromRepository(String repoURL) throws UMException {
        return readPackageListFromRepository(repoURL, null, false, null);
    }

    /**
     * A null snapshot path here means the list is read from the repository's latest snapshot.
     */
    static PackageSet readPackageListFromRepository(String repoURL, boolean isExtServer, String repoId) throws UMException {
        return readPackageListFromRepository(repoURL, null, isExtServer, repoId);
    }

    /** Read package list file itself and make package set.
     *
     * @param repoURL the repository URL
     * @param snapshotPath the snapshot path in the repository */
    public static PackageSet readPackageListFromRepository(String repoURL, String snapshotPath) throws UMException {
        return readPackageListFromRepository(repoURL, snapshotPath, false, null);
    }

    /** Read package list file itself and make package set.
     *
     * If isExtServer and repoId are not given, the values will be false and null.
     *
     * @param repoURL the repository URL
     * @param snapshotPath the snapshot path in the repository
     * @param isExtServer set whether it's about external repo or tizen repo.
     * @param repoId set repository id */
    private static PackageSet readPackageListFromRepository(String repoURL, String snapshotPath, boolean isExtServer,
                                                            String repoId) throws UMException {
        // If the list holds no sections, an empty set is returned.
        PackageSet result = new PackageSet();

        try {
            URL packageListURL = getPackageListURL(repoURL, snapshotPath);
            File packageListFile = downloadPackageListFile(packageListURL);
            PropertyParser parser = new PropertyParser();
            List<PropertySection> propertySectionList = parser.readFromFile(packageListFile);

            // Each property section becomes one package tagged with repoURL. Packages from an
            // external server also carry repoId.
            for (PropertySection sect : propertySectionList) {
                Package pkg = new Package(sect.getProperties(), repoURL);
                if (isExtServer) {
                    pkg.setExtensionServer(repoId);
                }
                result.add(pkg);
            }
            return result;
        } catch (UMException e) {
            logger.throwing(e);
            throw new UMException(ErrorController.ErrorCode.FAILED_TO_LOAD_PACKAGE_INFO_FILE, e);
        }
    }

    /** Returns package list's URL. */
    private static URL getPackageListURL(final String repoURL, final String snapshotPath) throws UMException {
        assert repoURL != null && !repoURL.isEmpty();

        String tmpSnapshotPath = snapshotPath;

        // A literal "null" string is treated the same as a missing path, so the latest snapshot is
        // looked up.
        if (tmpSnapshotPath == null || tmpSnapshotPath.isEmpty() || tmpSnapshotPath.equalsIgnoreCase("null")) {
            Snapshot latestSnapshot = null;
            try {
                latestSnapshot = RepositoryUtil.readLatestSnapshot(repoURL);
            } catch (UMException e) {
                // A failed snapshot lookup is only logged. The URL then falls back to the list
                // file at the repository root.
                logger.throwing(e);
            }

            if (latestSnapshot != null) {
                tmpSnapshotPath = latestSnapshot.getPath();
            } else {
                tmpSnapshotPath = null;
            }
        }

        // For example, a repo URL, snapshot path "snapshots/s1" and a 64-bit Linux host give
        // repoURL/snapshots/s1/pkg_list_ubuntu-64.
        String pkgListURL = NetworkUtil.getURL(repoURL, getPackageListFileName());
        if (tmpSnapshotPath != null) {
            pkgListURL = NetworkUtil.getURL(repoURL, tmpSnapshotPath, getPackageListFileName());
        }

        try {
            return new URL(pkgListURL);
        } catch (MalformedURLException e) {
            logger.throwing(e);
            throw new UMException(ErrorController.ErrorCode.INVALID_REPO_URL_FORMAT, pkgListURL);
        }
    }

    /**
     * Returns null when the OS is none of macOS, Linux or Windows. Any Linux or Windows platform
     * value other than the 32-bit one gets the 64-bit list.
     */
    static String getPackageListFileName() {
        if (PlatformUtil.isMacOS()) {
            return "pkg_list_macos-64";
        } else if (PlatformUtil.isLinux()) {
            if (PlatformUtil.CURRENT_PLATFORM == 1) { // 32-bit Linux
                return "pkg_list_ubuntu-32";
            } else {
                return "pkg_list_ubuntu-64";
            }
        } else if (PlatformUtil.isWindows()) {
            if (PlatformUtil.CURRENT_PLATFORM == 8) { // 32-bit Windows
                return "pkg_list_windows-32";
            } else {
                return "pkg_list_windows-64";
            }
        }

        return null;
    }

    /** @param packageListURL the package list URL
     * @return the package list file
     * @throws UMException if package list file download is failed. */
    private static File downloadPackageListFile(URL packageListURL) throws UMException {
        assert packageListURL != null;
        File tmp;
        try {
            // The temporary file is removed when the JVM exits, so the returned file must be read
            // before then.
            tmp = File.createTempFile("Packages", ".list");
            tmp.deleteOnExit();
        } catch (IOException e) {
            logger.throwing(e);
            throw new UMException(ErrorController.ErrorCode.CANNOT_CREATE_TEMP_FILE, e);
        }

        Downloader dl = new Downloader(packageListURL);
        long size = dl.download(tmp.getAbsolutePath(), new DownloadProgressMonitor());
        // The downloader signals failure with a negative size, and 0 counts as success.
        if (size < 0) { // Download fail
            throw new UMException(ErrorController.ErrorCode.CANNOT_DOWNLOAD_FILE);
        }
        return tmp;
    }

    /** Returns LOCAL pkg list path from installed sdk. */
    public static String getInstalledFileListPath(Package pkg) {
        // The list sits under <installed>/.info/<name>/<name>.list and names the files that the
        // package installed.
        return PathUtil.get(PathUtil.getFromInstalledPath(".info"), pkg.getPackageName(), pkg.getPackageName() + ".list");
    }

    /** Returns LOCAL remove script path from installed sdk. */
    public static String getRemoveScriptLocalPath(Package pkg) {
        return PathUtil.get(PathUtil.getFromInstalledPath(".info"), pkg.getPackageName(), pkg.getRemoveScript());
    }

    /** Remove orphan packages in installed location */
    public static void deletePackageFilesWhichIsNotInInstalledList() {
        List<String> list = PackageManager.getInstance().getInstalledPkgNames();
        String infoHome = PathUtil.get(SDKInfo.getInstalledPath(), ".info");
        File infoHomeFile = new File(infoHome);

        // A missing or non-directory .info means there is no package info to prune.
        if (!(infoHomeFile.exists() && infoHomeFile.isDirectory())) {
            return;
        }

        File[] listFiles = infoHomeFile.listFiles();

        for (File file : listFiles) {
            // Only directories are compared, by name, against the installed package names. Plain
            // files in .info are left alone.
            if (file.isDirectory()) {
                if (!list.contains(file.getName())) {
                    deletePackageInfoDirectory(file.getName());
                } else {
                    logger.trace("Package is in installed list => " + file.getName());
                }
            }
        }
    }

    private static void deletePackageInfoDirectory(String pkgName) {
        String pkgDirPath = PathUtil.get(SDKInfo.getInstalledPath(), ".info", pkgName);
        // A package directory without its own .list file is left untouched.
        File installedListPkg = new File(pkgDirPath, pkgName + ".list");
        if (installedListPkg.exists()) {
            FileImageInputStream fiis = null;
            try {
                fiis = new FileImageInputStream(installedListPkg);
                String line = "";
                // Each line is a path relative to the installed SDK root.
                // ImageInputStream.readLine turns each byte into one char with no charset
                // decoding.
                while ((line = fiis.readLine()) != null) {
                    File tempFile = new File(PathUtil.get(SDKInfo.getInstalledPath(), line));
                    if (tempFile.exists()) {
                        logger.trace("\tPackage : " + pkgName + " File is exists => " + tempFile.getAbsolutePath());
                        tempFile.delete();
                    }
                }
            } catch (FileNotFoundException e) {
                logger.throwing(e);
            } catch (IOException e) {
                logger.throwing(e);
            } finally {
                try {
                    if (fiis != null) {
                        fiis.close();
                    }
                } catch (IOException e) {
                    logger.throwing(e);
                }

                try {
                    // The info directory is removed even when reading the list failed partway.
                    PathUtil.remove(pkgDirPath);
                } catch (Exception e) {
                    logger.throwing(e);
                }
            }
        }
    }

    /**
     * This method uninstalls packages which have no dependency.
     * Note that this method repeats the scan and uninstalls one package at a time until no package is removed.
     */
    public static void uninstallDisconnectedPackages() {
        PackageManager packageManager = PackageManager.getInstance();
        ArrayList<String> untouchablePackageList = InstallController.getInstance().getUntouchablePackageList();

        while (true) {
            boolean existsRemoved = false;
            // The sets are fetched again on each pass because the last uninstall changed them.
            PackageSet installedPkgs = packageManager.getInstalledPackages();
            PackageSet recentPkgs = packageManager.getRecentPackages();

            for (Package pkg : installedPkgs) {
                // Untouchable packages are never removed, but they still count as dependents of
                // other packages.
                if (untouchablePackageList.contains(pkg.getPackageName())) {
                    logger.trace("Skip delete untouchable package when clean up ==> " + pkg);
                    continue;
                }

                if (!pkg.isMeta()) { // If the package is a leaf
                    boolean existsDepPkg = false;
                    for (Package pkg2 : installedPkgs) {
                        // Identity comparison, so only this exact instance is skipped.
                        if (pkg == pkg2) { // Skip this
                            continue;
                        }

                        Package pkg3 = recentPkgs.getPackageByName(pkg2.getPackageName());
                        // An installed meta package may have a newer dependency list in the recent
                        // set, and that newer list decides whether pkg is still needed. A package the
                        // repository no longer has is judged by its installed list.
                        if (pkg3 != null && pkg3.isMeta()) { // Use the recent meta package's dependency list
                            pkg2 = pkg3;
                        }

                        if (pkg2.hasDependencyOn(pkg)) { // If there is a package which depends on it
                            existsDepPkg = true;
                            break;
                        }
                    }
                    if (!existsDepPkg) { // If no packages depend on it
                        logger.trace("\t* Removing the package which has no parent => " + pkg.getPackageName());
                        PackageUninstaller pu = new PackageUninstaller();
                        IInstallUninstallPackageProgressMonitor iupm = new InstallUninstallPackageProgressMonitor(pkg,
                                                new UMNullProgressMonitor());
                        try {
                            pu.uninstall(pkg, iupm);
                        } catch (UMException e) {
                            logger.throwing(e);
                            iupm.setError(e);
                        } finally {
                            iupm.done();
                        }
                        existsRemoved = true;
                        // Stop iterating the now stale set and rescan.
                        break;
                    }
                } else { // else the package's a meta viz. contains only depend list
                    Package pkg3 = recentPkgs.getPackageByName(pkg.getPackageName());
                    // The recent meta definition, when the repository still has it, replaces the
                    // installed one, so its dependency list is used for the child check and for
                    // the uninstall.
                    if (pkg3 != null && pkg3.isMeta()) { // Use the recent meta package's dependency list
                        pkg = pkg3;
                    }
                    boolean existsChild = false;
                    for (Package pkg2 : installedPkgs) {
                        if (pkg != pkg2 && pkg.hasDependencyOn(pkg2)) { // If the meta package depends on an installed package
                            existsChild = true; // Meta still has an installed child
                            break;
                        }
                    }
                    // A meta package with no .list file, or with only blank lines in it, is
                    // removed.
                    if (!existsChild) { // If the meta package has no installed child it will be removed
                        String installedFileListPath = getInstalledFileListPath(pkg);
                        File installedFile = new File(installedFileListPath);
                        if (installedFile.exists()) {
                            FileImageInputStream fiis = null;
                            try {
                                fiis = new FileImageInputStream(installedFile);
                                String readLine = "";
                                boolean isRealPackage = false;
                                while ((readLine = fiis.readLine()) != null) {
                                    if (!readLine.trim().isEmpty()) {
                                        logger.trace(pkg + " has installed file.");
                                        isRealPackage = true;
                                        break;
                                    }
                                }

                                if (isRealPackage) {
                                    // A package with installed files is kept.
                                    logger.trace(pkg + " ==> is real package.");
                                    continue;
                                }
                            } catch (FileNotFoundException e) {
                                // A read error falls through to removal, just as a file with no
                                // entries does.
                                logger.error(e);
                            } catch (IOException e) {
                                logger.error(e);
                            } finally {
                                if (fiis != null) {
                                    try {
                                        fiis.close();
                                    } catch (IOException e) {
                                        logger.error(e);
                                    }
                                }
                            }
                        }
                        logger.trace("\t* Removing the meta package which has no child. => " + pkg.getPackageName());
                        Component comp = ComponentManager.getInstance().getComponentByName(pkg.getPackageName());
                        PackageUninstaller pu = new PackageUninstaller();
                        IInstallUninstallPackageProgressMonitor iupm = new InstallUninstallPackageProgressMonitor(pkg,
                                        new UMNullProgressMonitor());
                        try {
                            pu.uninstall(pkg, iupm);
                        } catch (UMException e) {
                            logger.throwing(e);
                            iupm.setError(e);
                        } finally {
                            // The component state is recalculated even if the uninstall failed, so
                            // the view matches what is actually installed.
                            comp.setInstallState(ComponentManager.getInstance().calculateInstallState(comp));
                            ComponentManager.getInstance().refresh();
                            iupm.done();
                        }

                        existsRemoved = true;
                        break;
                    }
                }
            }
            // The loop ends only after a full pass removes nothing. Each pass removes at most one
            // package, so it runs at most one pass more than the number of installed packages.
            if (!existsRemoved) { // loop until no package is uninstalled.
                break;
            }
        }
    }
}
