/*
 * Deduplicates package downloads process-wide, using a map keyed by trimmed package name whose
 * DownloadObject holds every monitor waiting on that download. A request either attaches its
 * monitor to a running download, finishes the monitor at once (download already completed, or the
 * package already in InstallPackageManager's install list), or creates a DownloadObject, wraps it
 * in a DownloadManagerMonitor and submits a ManagerableDownloaderCallable. When both locks are
 * held, the map lock is taken before the DownloadObject lock, which is the same lock
 * DownloadManagerMonitor uses for its fan-out. Entries leave the map through packageIsInstalled,
 * clearMap, or replacement when abandoned.
 */
package org.ixvanix.manager.core.download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ixvanix.manager.core.Install.InstallPackageManager;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.pkg.PackageSet;

public class DownloadManager {

    /**
     * Created lazily inside getInstance under the class lock.
     */
    private static DownloadManager instance;

    /**
     * Every access in this class synchronizes on this map itself.
     */
    private HashMap<String, DownloadObject> downloadObjectMap = new HashMap<String, DownloadObject>();
    /**
     * At most three package downloads run at once; further submissions wait in the pool's queue.
     */
    private ExecutorService downloaderManagerThreadExecutor = Executors.newFixedThreadPool(3);
    /**
     * Static, so it is shared by every user of the class; shutdown stops it together with the
     * per-instance pool.
     */
    public static ExecutorService downloaderThreadExecutor = Executors.newFixedThreadPool(6);

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * @param targetPkgs
     *            The set of packages to download
     * @param targetDir
     *            The root directory of the package to be saved
     * @param monitor
     *            Monitor for progress
     */
    public void requestDownloadPackage(org.ixvanix.manager.pkg.Package pkg, PackageSet targetPkgs, String targetDir,
            IDownloadPackageProgressMonitor monitor, Config mConfig) {
        // The whole check-then-create runs under the map lock, so two requests for the same
        // package cannot both start a download.
        synchronized (downloadObjectMap) {
            monitor.setProgress("Waiting for starting to download...");
            // The trimmed name is the key, so "pkg" and " pkg " share one entry.
            String packageName = pkg.getPackageName().trim();

            if (downloadObjectMap.containsKey(packageName)) {
                monitor.setProgress("There already exists same downloading-progress.");
                DownloadObject doObject = downloadObjectMap.get(packageName);
                synchronized (doObject) {
                    List<IDownloadPackageProgressMonitor> monitorList = doObject.getMonitorList();
                    // Canceled monitors are dropped first and finished with a cancel error, as the
                    // download finishes the monitors it still holds (their installs wait for that),
                    // so an entry whose listeners have all canceled counts as abandoned.
                    if ((monitorList != null) && !monitorList.isEmpty()) {
                        List<IDownloadPackageProgressMonitor> removeList = new ArrayList<IDownloadPackageProgressMonitor>();
                        for (IDownloadPackageProgressMonitor iDownloadPackageProgressMonitor : monitorList) {
                            if (iDownloadPackageProgressMonitor.isCanceled()) {
                                removeList.add(iDownloadPackageProgressMonitor);
                            }
                        }

                        for (IDownloadPackageProgressMonitor iDownloadPackageProgressMonitor : removeList) {
                            doObject.removeMonitor(iDownloadPackageProgressMonitor);
                            iDownloadPackageProgressMonitor.setError(new UMException(
                                    ErrorController.ErrorCode.CANCELED_DOWNLOADING_PACKAGE_FILE));
                            iDownloadPackageProgressMonitor.done();
                        }
                    }

                    // A download that finished also lands here, because
                    // DownloadManagerMonitor.done removes every monitor. Unless the package is in
                    // the install list, it is then downloaded again under a fresh entry.
                    List<IDownloadPackageProgressMonitor> monitorList2 = doObject.getMonitorList();
                    if (monitorList2.isEmpty()) {
                        monitor.setProgress("But, the downloading progress is empty.");
                        if (InstallPackageManager.getInstance().existsPackageInInstallList(pkg)) {
                            monitor
                                    .setProgress("There already exists the install-progress of same package..");
                            monitor.setProgress("Skip downloading...");
                            monitor.done();
                        } else {
                            monitor.setProgress("Creating new downloading progress.");
                            downloadObjectMap.remove(packageName);
                            DownloadObject doObject2 = new DownloadObject(packageName);
                            doObject2.addMonitor(monitor);
                            doObject2.setRelatedPackages(targetPkgs);
                            downloadObjectMap.put(packageName, doObject2);
                            // The callable reports through this adapter, which relays each event
                            // to all monitors on doObject2, including ones added later at the
                            // attach branch below.
                            IDownloadManagerMonitor downloadMonitor = new DownloadManagerMonitor(
                                    doObject2);
                            downloaderManagerThreadExecutor.submit(new ManagerableDownloaderCallable(
                                    pkg, targetDir, downloadMonitor));
                        }
                    } else {
                        if (doObject.isCompleted()) {
                            monitor.setProgress("But, the downloading progress is already done.");
                            monitor.done();
                        } else {
                            monitor.setProgress("Monitoring existing downloading progress...");
                            // Attaching under doObject's lock means the monitor either receives
                            // the later done call or sees the completed state above, never
                            // neither.
                            doObject.addMonitor(monitor);
                        }
                    }
                }
            } else {
                // An unknown package still yields to an install already in progress; the monitor
                // is done without an error set.
                if (InstallPackageManager.getInstance().existsPackageInInstallList(pkg)) {
                    monitor.setProgress("There already exists the install-progress of same package..");
                    monitor.setProgress("Skip downloading...");
                    monitor.done();
                } else {
                    monitor.setProgress("Creating new downloading progress.");
                    DownloadObject doObject2 = new DownloadObject(packageName);
                    doObject2.addMonitor(monitor);
                    doObject2.setRelatedPackages(targetPkgs);
                    downloadObjectMap.put(packageName, doObject2);
                    IDownloadManagerMonitor downloadMonitor = new DownloadManagerMonitor(doObject2);
                    downloaderManagerThreadExecutor.submit(new ManagerableDownloaderCallable(pkg,
                            targetDir, downloadMonitor));
                }
            }
        }
    }

    public void packageIsInstalled(org.ixvanix.manager.pkg.Package pkg) {
        synchronized (downloadObjectMap) {
            // Dropping the entry lets a later request for this package start a new download
            // instead of reusing the finished one.
            downloadObjectMap.remove(pkg.getPackageName().trim());
        }
    }

    /** Forgets all downloads once the work of the window is done. */
    public void clearMap() {
        // Running downloads keep their DownloadObject through their adapter; only the lookup is
        // lost, so a new request for the same package starts a second download.
        synchronized (downloadObjectMap) {
            downloadObjectMap.clear();
        }
    }

    public boolean isEmpty() {
        synchronized (downloadObjectMap) {
            return downloadObjectMap.isEmpty();
        }
    }

    /**
     * Release all resources used in this class.
     */
    public void shutdown() {
        // shutdownNow interrupts running tasks and drops queued ones; the loop repeats until the
        // pool reports termination, spinning while a task still runs. Afterwards this singleton's
        // pools reject further submissions.
        while (!downloaderManagerThreadExecutor.isTerminated()
                || !downloaderManagerThreadExecutor.isShutdown()) {
            downloaderManagerThreadExecutor.shutdownNow();
            downloaderManagerThreadExecutor.shutdown();
        }
        while (!downloaderThreadExecutor.isTerminated() || !downloaderThreadExecutor.isShutdown()) {
            downloaderThreadExecutor.shutdownNow();
            downloaderThreadExecutor.shutdown();
        }
    }
}
