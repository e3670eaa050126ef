/*
 * Provides a do-nothing download monitor. Every setter and progress call is ignored, and the
 * getters report no cancellation, not done, zero progress and no error.
 */
package org.ixvanix.manager.core.nullmonitor;

import org.ixvanix.manager.core.download.IDownloadManagerMonitor;
import org.ixvanix.manager.util.DownloadProgressMonitor;

/**
 * Download monitor that records nothing and never cancels.
 */
public class NullDownloadManagerMonitor implements IDownloadManagerMonitor {

	@Override
	public void beginTask() {
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void setCanceled(boolean val) {
	}

	@Override
	public void done() {
	}

	@Override
	public boolean getDone() {
		// Returns false even after done() is called, so polling getDone() on this monitor never
		// reports completion.
		return false;
	}

	@Override
	public void downloadWorked(int percent) {
	}

	@Override
	public void extractWorked(int percent) {
	}

	@Override
	public int getDownloadWorked() {
		return 0;
	}

	@Override
	public int getExtractWorked() {
		return 0;
	}

	@Override
	public void setError(Exception err) {
	}

	@Override
	public Exception getError() {
		// Returns null whatever was passed to setError.
		return null;
	}

	@Override
	public void addDownloadProgressMonitor(DownloadProgressMonitor dpm) {
	}

	@Override
	public void updateDownloadWorked() {
	}

	@Override
	public void setProgress(String message) {
	}
}
