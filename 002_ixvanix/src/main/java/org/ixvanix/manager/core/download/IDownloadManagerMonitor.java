package org.ixvanix.manager.core.download;

import org.ixvanix.manager.util.DownloadProgressMonitor;

/**
 * Progress of one running download and extraction, shared by every request for the same package.
 * The worked values are percentages.
 */
public interface IDownloadManagerMonitor {
    public void beginTask();

    public boolean isCanceled();

    public void setCanceled(boolean val);

    public void done();

    public boolean getDone();

    public void downloadWorked(int percent);

    public void extractWorked(int percent);

    public int getDownloadWorked();

    public int getExtractWorked();

    public void setError(Exception err);

    public Exception getError();

    /**
     * Adds the monitor of one file transfer; updateDownloadWorked() sums them up.
     */
    public void addDownloadProgressMonitor(DownloadProgressMonitor dpm);

    public void updateDownloadWorked();

    public void setProgress(String message);
}
