package org.ixvanix.manager.core.download;

/**
 * Progress of downloading and extracting one package, as one install request sees it. The
 * worked values are percentages.
 */
public interface IDownloadPackageProgressMonitor {
    public void beginTask(String taskName);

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

    public void setProgress(String message);
}
