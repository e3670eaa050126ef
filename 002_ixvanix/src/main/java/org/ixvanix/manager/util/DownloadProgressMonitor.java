package org.ixvanix.manager.util;

/**
 * Records the progress a Downloader reports, and asks it to stop when canceled. The rate is
 * 100 unless the download is one part of several.
 */
public class DownloadProgressMonitor implements IDownloadProgressMonitor {

	private volatile int currentWork = 0;
	private volatile int rate = 100;
	private volatile boolean canceled = false;

	@Override
	public int getCurrentWork() {
		return currentWork;
	}

	public void setCurrentWork(int percent) {
		this.currentWork = percent;
	}

	@Override
	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
}
