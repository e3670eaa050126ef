/*
 * Runs one Downloader call as a task, saving a URL to a target path starting after skipBytes and
 * limited by maxDownloadSize. Failures are caught and placed into the returned DownloadResult as
 * its error, together with the byte count and the progress monitor.
 */
package org.ixvanix.manager.core.download;

import java.net.URL;
import java.util.concurrent.Callable;

import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.DownloadProgressMonitor;
import org.ixvanix.manager.util.Downloader;

public class DownloaderCallable implements Callable<DownloadResult> {

    private URL downloadFileURL;
    private String downloadTargetPath;
    private long maxDownloadSize;
    private long skipBytes;
    private DownloadProgressMonitor downloadProgressMonitor;
    /**
     * Handed to the Downloader constructor together with the URL.
     */
    private int MAX_RETRY_COUNT = 5;

    public DownloaderCallable(URL downloadFileURL, String downloadTargetPath, long skipBytes,
            long maxDownloadSize, DownloadProgressMonitor downloadProgressMonitor) {
        this.downloadFileURL = downloadFileURL;
        this.downloadTargetPath = downloadTargetPath;
        this.maxDownloadSize = maxDownloadSize;
        this.skipBytes = skipBytes;
        this.downloadProgressMonitor = downloadProgressMonitor;
    }

    @Override
    public DownloadResult call() throws Exception {
        Downloader mDownloader = new Downloader(this.downloadFileURL, MAX_RETRY_COUNT);
        DownloadResult dr = null;
        // Stays -1 when download throws, so a failed result carries -1 in each of the three count
        // arguments.
        long download = -1l;
        Exception exception = null;
        try {
            download = mDownloader.download(downloadTargetPath, this.skipBytes, this.maxDownloadSize,
                    this.downloadProgressMonitor);
        } catch (Exception e) {
            // A UMException is kept as it is; any other exception is wrapped as
            // CANNOT_DOWNLOAD_FILE with the cause attached.
            if (e instanceof UMException) {
                exception = (UMException) e;
            } else {
                exception = new UMException(ErrorController.ErrorCode.CANNOT_DOWNLOAD_FILE, e);
            }
        } finally {
            // Built in finally, so a result exists for both success and failure; the same count
            // fills three constructor arguments.
            dr = new DownloadResult(downloadFileURL, downloadTargetPath, download, download,
                    downloadProgressMonitor, download);
            if (exception != null) {
                dr.setError(exception);
            }
        }
        return dr;
    }
}
