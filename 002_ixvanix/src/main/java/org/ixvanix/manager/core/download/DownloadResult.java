/*
 * Holds the parameters of one transfer, the byte count it reached, and an error that can be set
 * after construction. Only the size and the error can be read back; the other fields are only
 * stored.
 */
package org.ixvanix.manager.core.download;

import java.net.URL;

import org.ixvanix.manager.util.DownloadProgressMonitor;

/**
 * Outcome of one file transfer run by DownloaderCallable. A failed transfer carries its error
 * and a negative size.
 */
public class DownloadResult {
    private URL downloadFileURL;
    private String downloadTargetPath;
    private long skipBytes;
    private long maxDownloadSize;
    private DownloadProgressMonitor downloadProgressMonitor;
    /**
     * A negative value marks a failed transfer, even when no error is set.
     */
    private long downloadedSize;
    /**
     * Null until setError is called, so a caller must check both the error and the size.
     */
    private Exception error = null;

    public DownloadResult(URL downloadFileURL, String downloadTargetPath, long skipBytes, long maxDownloadSize,
            DownloadProgressMonitor downloadProgressMonitor, long downloadedSize) {
        this.downloadFileURL = downloadFileURL;
        this.downloadTargetPath = downloadTargetPath;
        this.skipBytes = skipBytes;
        this.maxDownloadSize = maxDownloadSize;
        this.downloadProgressMonitor = downloadProgressMonitor;
        this.downloadedSize = downloadedSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public Exception getError() {
        return error;
    }
}
