package org.ixvanix.manager.util;

/**
 * Progress of one download. A file downloaded in several parts has one monitor per part, and the
 * overall progress is the sum of currentWork * rate / 100 over the parts.
 */
public interface IDownloadProgressMonitor {

	/** Percentage (0-100) of this download done. */
	int getCurrentWork();

	/** Share (0-100) of this download in the whole. */
	int getRate();
}
