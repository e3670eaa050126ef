/*
 * Tracks one caller's view of a package download: percentages, started, done and canceled flags,
 * and an error, with every message prefixed by the package name and passed to a parent monitor.
 * Cancelling before beginTask finishes the monitor at once with a cancel error. After beginTask,
 * cancellation is only a flag, which DownloadManager and DownloadManagerMonitor pick up through
 * isCanceled.
 */
package org.ixvanix.manager.core.download;

import org.ixvanix.manager.core.ICommonProgressMonitor;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.UMException;

public class DownloadPackageProgressMonitor implements IDownloadPackageProgressMonitor {
    private int downloadWorked = 0;
    private int extractWorked = 0;
    private boolean isStarted = false;
    private boolean isDone = false;
    private boolean isCanceled = false;
    private Exception error = null;
    private org.ixvanix.manager.pkg.Package targetPackage = null;
    private ICommonProgressMonitor parentMonitor = null;

    /**
     * This class monitor progress of downloading package file.
     * 
     * @param pkg
     *            The package manipulated
     * @param parentMonitor
     *            The parent monitor for progress
     */
    public DownloadPackageProgressMonitor(org.ixvanix.manager.pkg.Package pkg, ICommonProgressMonitor parentMonitor) {
        this.targetPackage = pkg;
        this.parentMonitor = parentMonitor;
    }

    @Override
    public void beginTask(String taskName) {
        this.isStarted = true;
    }

    @Override
    public boolean isCanceled() {
        return this.isCanceled;
    }

    @Override
    public void setCanceled(boolean val) {
        // The message goes out before the flag changes. Before beginTask, any call, including
        // setCanceled(false), sets the cancel error and marks the monitor done.
        setProgress("Requesting to cancel downloading/extracting...");
        this.isCanceled = val;
        if (!isStarted) {
            this.setError(new UMException(ErrorController.ErrorCode.CANCELED_DOWNLOADING_PACKAGE_FILE,
                    targetPackage.getPackageName()));
            this.done();
        }
    }

    @Override
    public void done() {
        // On success both percentages are forced to 100 whatever was last reported; on failure the
        // last reported values stay.
        this.isDone = true;
        if (this.getError() == null) {
            this.downloadWorked = 100;
            this.extractWorked = 100;
            this.setProgress("Downloading/extracting succeeded!");
        } else {
            this.setProgress("Downloading/extracting failed!");
        }
    }

    @Override
    public boolean getDone() {
        return this.isDone;
    }

    @Override
    public void downloadWorked(int percent) {
        this.downloadWorked = percent;
    }

    @Override
    public void extractWorked(int percent) {
        this.extractWorked = percent;
    }

    @Override
    public int getDownloadWorked() {
        return this.downloadWorked;
    }

    @Override
    public int getExtractWorked() {
        return this.extractWorked;
    }

    @Override
    public void setError(Exception err) {
        this.error = err;
    }

    @Override
    public Exception getError() {
        return this.error;
    }

    @Override
    public void setProgress(String message) {
        // For package "foo" and message "ok" the parent receives "  [foo] ok".
        this.parentMonitor.setProgress("  [" + targetPackage.getPackageName() + "] " + message);
    }
}
