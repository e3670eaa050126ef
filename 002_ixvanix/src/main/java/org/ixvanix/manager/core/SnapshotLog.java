/*
 * Fetches the change log of one snapshot from a repository's "changes" folder, named after the
 * snapshot with ".log" appended. getSnapshotLog calls downloadSnapshotLog, which stores the text
 * in the snapshotLog field. The field's value is returned only when the download succeeded. A
 * failed download yields null instead of an exception.
 */
package org.ixvanix.manager.core;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.DownloadProgressMonitor;
import org.ixvanix.manager.util.Downloader;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.NetworkUtil;
import org.ixvanix.manager.util.PathUtil;

public class SnapshotLog {

	private final static Logger logger = Log.getLogger(SnapshotLog.class);

	/**
	 * Holds the text from the most recent successful download; a later failure leaves it unchanged
	 * but is not returned.
	 */
	private String snapshotLog;

	private String SNAPSHOT_LOG_FILE_SUFFIX = ".log";
	private String SNAPSHOT_LOG_FILE_DIRECTORY = "changes";

	private String repository = null;

	public SnapshotLog(String repo) {
		repository = repo;
	}

	public String getSnapshotLog(String snapshot) throws UMException {
		// Example: snapshot "2.1" gives "2.1.log", fetched from NetworkUtil.getURL(repository,
		// "changes", "2.1.log").
		String snapshotLogFileName = snapshot + SNAPSHOT_LOG_FILE_SUFFIX;
		if(downloadSnapshotLog(snapshotLogFileName)) {
			logger.trace("\tSuccess to load " + snapshotLogFileName);
			return snapshotLog;
		} else {
			logger.error("Fail to load " + snapshotLogFileName + "(Ignore it)");
			// Ignore if cannot download log file
			return null;
		}
	}

	private boolean downloadSnapshotLog(String snapshotLogFileName) throws UMException {

		File tmp = null;
		try {
			tmp = File.createTempFile("snapshotLog", ".log");
			// Temp file creation failure returns false, so the caller yields null rather than
			// throwing.
			tmp.deleteOnExit();
		} catch (IOException e) {
			logger.throwing(e);
			return false;
		}

		URL distInfoFileURL = getSnapshotLogFilePath(repository, snapshotLogFileName);
		long size;
		try {
			Downloader downloader = new Downloader(distInfoFileURL);
			size = downloader.download(tmp.getAbsolutePath(), new DownloadProgressMonitor());
		} catch (UMException e) {
			logger.throwing(e);
			return false;
		}

		// Empty or failed downloads are treated as no log, and the temp file is left for
		// deleteOnExit.
		if(size <= 0)
			return false;

		String snapshotLogText = PathUtil.readAllTextFromFile(tmp.getAbsolutePath(), true);
		// An empty file still counts as success, but the caller receives a placeholder message
		// instead of empty text.
		if(snapshotLogText.isEmpty()) {
			snapshotLog = "Thers is no log information about " + snapshotLogFileName;
			logger.trace("\tThers is no log information about " + snapshotLogFileName);
		} else {
			snapshotLog = snapshotLogText;
		}

		// The temp file is removed right after reading. If that fails, deleteOnExit still removes
		// it when the JVM ends.
		if(tmp.exists() && !tmp.delete()) {
			logger.error("Fail to delete file ==> " + tmp);
		}

		return true;
	}

	private URL getSnapshotLogFilePath(String repo, String snapshotName) {
		String snapshotLogFilePath = NetworkUtil.getURL(repo, SNAPSHOT_LOG_FILE_DIRECTORY, snapshotName);
		try {
			return new URL(snapshotLogFilePath);
		} catch (MalformedURLException e) {
			logger.error("Cannot connect snapshot log file in repository(" + snapshotLogFilePath + ")");
		}
		return null;
	}
}
