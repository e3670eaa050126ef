package org.ixvanix.manager.core.nullmonitor;

import org.ixvanix.manager.util.DownloadProgressMonitor;

/**
 * Transfer monitor for a download whose progress nobody shows: the reported progress is dropped.
 */
public class NullDownloadProgressMonitor extends DownloadProgressMonitor {

	@Override
	public void setCurrentWork(int percent) {
	}
}
