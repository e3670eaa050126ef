/*
 * Downloads a repository's distribution.info or snapshot.info into a temporary file and parses it
 * with PropertyParser. Each property section becomes one Distribution or Snapshot. Both readers
 * follow the same steps: create the temp file, build the URL, download, then parse. Any failure is
 * raised as a UMException with an ErrorController code. readLatestSnapshot builds on the snapshot
 * list and picks one entry, preferring snapshots whose type is not marked temp.
 */
package org.ixvanix.manager.core;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.config.PropertyParser;
import org.ixvanix.manager.core.model.Distribution;
import org.ixvanix.manager.core.model.PropertySection;
import org.ixvanix.manager.core.model.Snapshot;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.DownloadProgressMonitor;
import org.ixvanix.manager.util.Downloader;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.NetworkUtil;

/**
 *
 * Reponsible to manage the data of the repository.
 * This provides api for repository config data.
 *
 */
public class RepositoryUtil {

	private final static Logger logger = Log.getLogger(RepositoryUtil.class);

	/**
	 * distribution.info
	 * Read distribution data for repository
	 */
	public static ArrayList<Distribution> readDistributionListFromRepository(String repoBaseURL) throws UMException {

		ArrayList<Distribution> result = new ArrayList<Distribution>();

		File tmp = null;
		// The temp file is created before the URL is checked, so a bad URL still leaves an empty
		// file. deleteOnExit removes it only when the JVM ends.
		try {
			tmp = File.createTempFile("dist", ".info");
			tmp.deleteOnExit();
		} catch (IOException e) {
			logger.throwing(e);
			throw new UMException(ErrorController.ErrorCode.CANNOT_CREATE_TEMP_FILE, e);
		}

		// A malformed URL comes back as null here, and the caller reports it as
		// INVALID_REPO_URL_FORMAT with the original base string.
		URL distInfoFileURL = getDistributionInfoFileURL(repoBaseURL);
		if(distInfoFileURL == null) {
			throw new UMException(ErrorController.ErrorCode.INVALID_REPO_URL_FORMAT, repoBaseURL);
		}
		try {
			Downloader downloader = new Downloader(distInfoFileURL);
			long size = downloader.download(tmp.getAbsolutePath(), new DownloadProgressMonitor());
			// Only a negative size counts as failure, so a zero-byte download is accepted and
			// passed on to the parser.
			if(size < 0) {
				throw new UMException(ErrorController.ErrorCode.CANNOT_DOWNLOAD_FILE);
			}

		} catch ( UMException e ) {
			logger.throwing(e);
			throw new UMException(ErrorController.ErrorCode.FAILED_TO_DOWNLOAD_REPO_CONFIG_FILE, distInfoFileURL.toString(), e);
		}

		PropertyParser parser = new PropertyParser();
		List<PropertySection> sections = parser.readFromFile(tmp);
		// A file that parses to no sections, such as an empty download, is treated as a load
		// failure, so the result list is never empty on return.
		if( sections == null || sections.isEmpty()) {
			throw new UMException(ErrorController.ErrorCode.FAILED_TO_LOAD_REPO_CONFIG_FILE, distInfoFileURL.toString());
		}

		// Each Distribution gets the repository base URL along with its own section's properties.
		for(PropertySection section : sections) {
			result.add(new Distribution(repoBaseURL, section.getProperties()));
		}

		return result;
	}

	private static URL getDistributionInfoFileURL(String repoBaseURL) {
		// The URL string comes from NetworkUtil.getURL with the base and "distribution.info", and
		// any MalformedURLException is only logged.
		String distInfoFilePath = NetworkUtil.getURL(repoBaseURL, "distribution.info");

		try {
			return new URL(distInfoFilePath);
		} catch (MalformedURLException e) {
			logger.error("Cannot connect distribution file in repository(" + distInfoFilePath + ")");
		}
		return null;
	}


	/**
	 * snapshot.info
	 * Gets the snapshot data in the specified repository.
	 * @param repoURL repository path
	 */
	static ArrayList<Snapshot> readSnapshotListFromRepository(String repoURL) throws UMException {

		ArrayList<Snapshot> result = new ArrayList<Snapshot>();

		File tmp = null;
		try {
			tmp = File.createTempFile("snapshot", ".info");
			tmp.deleteOnExit();
		} catch (IOException e) {
			logger.throwing(e);
			throw new UMException(ErrorController.ErrorCode.CANNOT_CREATE_TEMP_FILE, e);
		}

		URL snapshotListURL = getSnapshotListFileURL(repoURL);
		if(snapshotListURL == null) {
			throw new UMException(ErrorController.ErrorCode.INVALID_REPO_URL_FORMAT, repoURL);
		}

		try {
			Downloader downloader = new Downloader(snapshotListURL);
			long size = downloader.download(tmp.getAbsolutePath(), new DownloadProgressMonitor());
			if(size < 0) {
				throw new UMException(ErrorController.ErrorCode.CANNOT_DOWNLOAD_FILE);
			}
		} catch (UMException e) {
			logger.throwing(e);
			throw new UMException(ErrorController.ErrorCode.FAILED_TO_DOWNLOAD_REPO_CONFIG_FILE, snapshotListURL.toString(), e);
		}

		PropertyParser parser = new PropertyParser();
		List<PropertySection> sections = parser.readFromFile(tmp);
		// Unlike the distribution reader, an empty section list is accepted here and yields an
		// empty result; readLatestSnapshot rejects that case.
		if( sections == null) {
			throw new UMException(ErrorController.ErrorCode.FAILED_TO_LOAD_REPO_CONFIG_FILE, snapshotListURL.toString());
		}

		for(PropertySection section : sections) {
			Snapshot s = new Snapshot(section.getProperties());
			result.add(s);
		}

		return result;
	}

	private static URL getSnapshotListFileURL(String repoURL) {
		// This is checked only when assertions are enabled with -ea; otherwise a null or empty
		// repoURL goes on to NetworkUtil.getURL.
		assert(repoURL != null && !repoURL.isEmpty());

		String snapshotListPath = NetworkUtil.getURL(repoURL, "snapshot.info");
		try {
			return new URL(snapshotListPath);
		} catch (MalformedURLException e) {
			logger.throwing(e);
		}

		return null;
	}

	/**
	 * Read latest snapshot in repository
	 */
	public static Snapshot readLatestSnapshot(String repoURL) throws UMException {
		Snapshot latestSnapshot = null;

		ArrayList<Snapshot> snapshotList = readSnapshotListFromRepository(repoURL);

		if(!snapshotList.isEmpty()) {
			// Sorting uses Snapshot's natural ordering. The first snapshot whose type is non-null
			// and does not contain "temp" in any case wins. Example: types ["Temporary",
			// "release"] skip the first and pick "release". A null type is also skipped.
			Collections.sort(snapshotList);

			// check snapshot is temp
			for( Snapshot snapshot : snapshotList) {
				String type = snapshot.getType();
				if(type != null && !type.toLowerCase().contains("temp")) {
					latestSnapshot = snapshot;
					break;
				}
			}
			// If every snapshot is temp-typed or has a null type, the first sorted entry is
			// returned anyway.
			if(latestSnapshot == null) {
				latestSnapshot = snapshotList.get(0);
			}
		} else {
			throw new UMException(ErrorController.ErrorCode.FAILED_TO_LOAD_REPO_CONFIG_FILE,"No snapshot!");
		}

		return latestSnapshot;
	}

}
