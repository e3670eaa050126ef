/*
 * Holds the state of one package install or uninstall: three step counters, done and canceled
 * flags, and an error, all set by the installing code and read back through the getters. Only
 * setProgress reaches the parent monitor; every other method touches this object's own fields.
 * Because done() fills the counters only when no error is stored, setError must come before done()
 * for a failed run.
 */
package org.ixvanix.manager.core.Install;

import org.ixvanix.manager.core.ICommonProgressMonitor;
import org.ixvanix.manager.pkg.Package;

/**
 * Per-request monitor of one package install or uninstall. Messages are prefixed with the package
 * name and forwarded to the parent monitor.
 */
public class InstallUninstallPackageProgressMonitor implements IInstallUninstallPackageProgressMonitor {
	/**
	 * Each counter holds the last value reported for its step, not a running sum, and starts at 0.
	 */
	private int removeOldWorked = 0;
	private int moveFilesWorked = 0;
	private int runScriptWorked = 0;
	private boolean isDone = false;
	private boolean isCanceled = false;
	private Exception error = null;
	private Package targetPackage = null;
	private ICommonProgressMonitor parentMonitor = null;

	public InstallUninstallPackageProgressMonitor(Package pkg, ICommonProgressMonitor parentMonitor) {
		this.targetPackage = pkg;
		this.parentMonitor = parentMonitor;
	}

	/**
	 * The task name is dropped and nothing is reset, so the counters keep the values they already
	 * hold.
	 */
	@Override
	public void beginTask(String taskName) {
	}

	@Override
	public boolean isCanceled() {
		return isCanceled;
	}

	@Override
	public void setCanceled(boolean val) {
		isCanceled = val;
	}

	/**
	 * On success all three counters are set to 100, whatever was last reported.
	 */
	@Override
	public void done() {
		isDone = true;
		// With an error stored, the counters keep their last reported values, so a failed step
		// shows how far it got.
		if (error == null) {
			removeOldWorked = 100;
			moveFilesWorked = 100;
			runScriptWorked = 100;
		}
	}

	@Override
	public boolean getDone() {
		return isDone;
	}

	@Override
	public void removeOldWorked(int work) {
		// Overwrites: reporting 30 and then 50 leaves 50.
		removeOldWorked = work;
	}

	@Override
	public void moveFilesWorked(int work) {
		moveFilesWorked = work;
	}

	@Override
	public void runScriptWorked(int work) {
		runScriptWorked = work;
	}

	@Override
	public void setError(Exception err) {
		error = err;
	}

	@Override
	public Exception getError() {
		return error;
	}

	@Override
	public void setProgress(String message) {
		// For package "foo" and message "Copying", the parent receives "  [foo] Copying".
		parentMonitor.setProgress("  [" + targetPackage.getPackageName() + "] " + message);
	}

	@Override
	public int getRemoveOlddWorked() {
		return removeOldWorked;
	}

	@Override
	public int getmoveFilesWorked() {
		return moveFilesWorked;
	}

	@Override
	public int getRunScriptWorked() {
		return runScriptWorked;
	}
}
