package org.ixvanix.manager.core.config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.manager.util.ResourceUtil;

/**
 * The repository URLs used so far, one a line in .info/.repo-history, oldest first. Each new URL
 * is written to the file at once.
 */
public class RepoHistoryFile {

	private static final Logger logger = Log.getLogger(RepoHistoryFile.class);

	private static final String REPO_HISTORY_FILE_NAME = ".repo-history";

	private ArrayList<String> repoHistory = new ArrayList<String>();

	/**
	 * A missing file gives an empty history; a read error is only logged.
	 */
	public void load() {
		repoHistory.clear();
		File file = getRepoHistoryFile();
		if (!file.exists()) {
			return;
		}

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
					StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (!line.isEmpty() && !repoHistory.contains(line)) {
					repoHistory.add(line);
				}
			}
		} catch (IOException e) {
			logger.error("Cannot read repository history => " + file.getAbsolutePath());
			logger.throwing(e);
		} finally {
			ResourceUtil.closeObjectSilently(reader);
		}
	}

	/**
	 * Null, empty and already listed URLs are ignored. A write error is only logged.
	 */
	public void addRepoHistory(String repository) {
		if (repository == null || repository.trim().isEmpty() || repoHistory.contains(repository.trim())) {
			return;
		}
		repoHistory.add(repository.trim());

		File file = getRepoHistoryFile();
		BufferedWriter writer = null;
		try {
			file.getParentFile().mkdirs();
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),
					StandardCharsets.UTF_8));
			for (String url : repoHistory) {
				writer.write(url + "\n");
			}
		} catch (IOException e) {
			logger.error("Cannot write repository history => " + file.getAbsolutePath());
			logger.throwing(e);
		} finally {
			ResourceUtil.closeObjectSilently(writer);
		}
	}

	public ArrayList<String> getRepoHistory() {
		return repoHistory;
	}

	private File getRepoHistoryFile() {
		return new File(PathUtil.getFromInstalledPath(Config.INFO_DIRECTORY, REPO_HISTORY_FILE_NAME));
	}
}
