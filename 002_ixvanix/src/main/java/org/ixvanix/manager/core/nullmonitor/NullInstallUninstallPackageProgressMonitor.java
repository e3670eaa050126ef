/*
 * Provides a do-nothing install/uninstall monitor. Task, progress, error and cancel calls are
 * ignored, and the getters report not canceled, not done, zero work for each stage and no error.
 */
package org.ixvanix.manager.core.nullmonitor;

import org.ixvanix.manager.core.Install.IInstallUninstallPackageProgressMonitor;

/**
 * Install/uninstall monitor that records nothing and never cancels.
 */
public class NullInstallUninstallPackageProgressMonitor implements IInstallUninstallPackageProgressMonitor {

	@Override
	public void beginTask(String taskName) {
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
		// Returns false even after done() is called, so polling getDone() never reports
		// completion.
		return false;
	}

	@Override
	public void removeOldWorked(int work) {
	}

	@Override
	public void moveFilesWorked(int work) {
	}

	@Override
	public void runScriptWorked(int work) {
	}

	@Override
	public void setError(Exception err) {
	}

	@Override
	public Exception getError() {
		// Returns null whatever was passed to setError, so an error reported here cannot be read
		// back.
		return null;
	}

	@Override
	public void setProgress(String message) {
	}

	@Override
	public int getRemoveOlddWorked() {
		return 0;
	}

	@Override
	public int getmoveFilesWorked() {
		return 0;
	}

	@Override
	public int getRunScriptWorked() {
		return 0;
	}
}
