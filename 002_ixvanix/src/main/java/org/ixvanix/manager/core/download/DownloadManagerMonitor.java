/*
 * Relays events from one running download to the package monitors attached to its DownloadObject:
 * begin, progress, messages and done all go to each monitor in the list under the object's lock.
 * It also combines several part-download monitors into one weighted percentage. It reports
 * cancellation only once every attached monitor has canceled, finishing each canceled monitor with
 * an error as it finds it. The error stored by setError is handed to each monitor in done, so
 * setError has to come first.
 */
package org.ixvanix.manager.core.download;

import java.util.ArrayList;
import java.util.List;

import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.DownloadProgressMonitor;
import org.ixvanix.manager.util.IDownloadProgressMonitor;

public class DownloadManagerMonitor implements IDownloadManagerMonitor {
    /**
     * The same object DownloadManager keeps in its map; the monitor list is read and changed only
     * while holding its lock.
     */
    private DownloadObject doObject;

    private int downloadWorked = 0;
    private int extractedWorked = 0;
    private Exception error = null;
    private boolean isCanceled = false;

    /**
     * Parts summed by updateDownloadWorked; appended without any lock.
     */
    private List<IDownloadProgressMonitor> downloadProgressMonitor = new ArrayList<IDownloadProgressMonitor>();

    public DownloadManagerMonitor(DownloadObject doObject) {
        this.doObject = doObject;
    }

    @Override
    public void beginTask() {
        // Iterates a copy because the loop removes monitors from the list. Monitors that are
        // already done are dropped instead of started.
        synchronized (doObject) {
            List<IDownloadPackageProgressMonitor> monitorList = doObject.getMonitorList();
            ArrayList<IDownloadPackageProgressMonitor> cloneList = new ArrayList<IDownloadPackageProgressMonitor>();
            cloneList.addAll(monitorList);

            for (IDownloadPackageProgressMonitor idmProgressMonitor : cloneList) {
                if (!idmProgressMonitor.getDone()) {
                    idmProgressMonitor.beginTask("");
                } else {
                    doObject.removeMonitor(idmProgressMonitor);
                }
            }
        }
    }

    @Override
    public boolean isCanceled() {
        // Once true, the result sticks and the list is no longer scanned. An empty list leaves
        // allCanceled true, so a download with no listeners left counts as canceled. For example,
        // with three monitors of which one is canceled, that one is finished with an error and
        // false is returned; when the other two also cancel, the result becomes true.
        if (!isCanceled) {
            synchronized (doObject) {
                List<IDownloadPackageProgressMonitor> monitorList = doObject.getMonitorList();
                ArrayList<IDownloadPackageProgressMonitor> cloneList = new ArrayList<IDownloadPackageProgressMonitor>();
                cloneList.addAll(monitorList);

                boolean allCanceled = true;
                for (IDownloadPackageProgressMonitor idmProgressMonitor : cloneList) {
                    if (!idmProgressMonitor.isCanceled()) {
                        allCanceled = false;
                    } else {
                        doObject.removeMonitor(idmProgressMonitor);
                        idmProgressMonitor
                                .setError(new UMException(
                                        ErrorController.ErrorCode.CANCELED_DOWNLOADING_PACKAGE_FILE));
                        idmProgressMonitor.done();
                    }
                }

                this.isCanceled = allCanceled;
            }
        }
        return this.isCanceled;
    }

    @Override
    public void setCanceled(boolean val) {
        // Sets the flag directly; false makes the next isCanceled scan the list again.
        this.isCanceled = val;
    }

    @Override
    public void done() {
        // Marks completion and empties the list in one locked step, so DownloadManager sees either
        // a running download it can join or an empty finished one. Every monitor gets the same
        // error, which is null on success.
        synchronized (doObject) {
            doObject.setCompleted(true);
            ArrayList<IDownloadPackageProgressMonitor> monitorListClone = new ArrayList<IDownloadPackageProgressMonitor>();
            monitorListClone.addAll(doObject.getMonitorList());

            for (IDownloadPackageProgressMonitor idmProgressMonitor : monitorListClone) {
                doObject.removeMonitor(idmProgressMonitor);
                idmProgressMonitor.setError(getError());
                idmProgressMonitor.done();
            }
        }
    }

    @Override
    public boolean getDone() {
        synchronized (doObject) {
            return doObject.isCompleted();
        }
    }

    @Override
    public void downloadWorked(int percent) {
        synchronized (doObject) {
            List<IDownloadPackageProgressMonitor> monitorList = doObject.getMonitorList();
            for (IDownloadPackageProgressMonitor idmProgressMonitor : monitorList) {
                idmProgressMonitor.downloadWorked(percent);
            }
        }
        this.downloadWorked = percent;
    }

    @Override
    public void extractWorked(int percent) {
        synchronized (doObject) {
            List<IDownloadPackageProgressMonitor> monitorList = doObject.getMonitorList();
            for (IDownloadPackageProgressMonitor idmProgressMonitor : monitorList) {
                idmProgressMonitor.extractWorked(percent);
            }
        }
        this.extractedWorked = percent;
    }

    @Override
    public int getDownloadWorked() {
        return this.downloadWorked;
    }

    @Override
    public int getExtractWorked() {
        return this.extractedWorked;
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
    public void addDownloadProgressMonitor(DownloadProgressMonitor dpm) {
        this.downloadProgressMonitor.add(dpm);
    }

    @Override
    public void updateDownloadWorked() {
        // Sums currentWork times rate over 100 for each part and truncates. For example, parts at
        // 50% with rate 60 and 100% with rate 40 give 30 + 40 = 70. With no parts it reports 0.
        double percentDouble = 0d;
        for (IDownloadProgressMonitor iDownloadProgressMonitor : this.downloadProgressMonitor) {
            percentDouble += iDownloadProgressMonitor.getCurrentWork()
                    * iDownloadProgressMonitor.getRate() / 100d;
        }
        this.downloadWorked((int) percentDouble);
    }

    @Override
    public void setProgress(String message) {
        synchronized (doObject) {
            List<IDownloadPackageProgressMonitor> monitorList = doObject.getMonitorList();

            for (IDownloadPackageProgressMonitor idmProgressMonitor : monitorList) {
                idmProgressMonitor.setProgress(message);
            }
        }
    }
}
