/*
 * Monitor for the background uninstall of one package. It forwards progress, work amounts and
 * final completion to the UninstallPackageManager singleton, which passes them to every client
 * monitor registered for that package. The error must be set before done(), because done() hands
 * the stored error to the manager.
 */
package org.ixvanix.manager.core.Install;

import org.ixvanix.manager.pkg.Package;

/**
 * Manager class for Uninstall package monitoring
 *
 */

public class UninstallManagerMonitor implements
		IInstallUninstallPackageProgressMonitor {
	private UninstallPackageManager uninstallMgr = null;
	private Package targetPackage = null;
	private Exception error = null;

	private boolean isCanceled = false;
	private boolean isDone = false;

	public UninstallManagerMonitor(Package pkg) {
		super();
		this.targetPackage = pkg;
		this.uninstallMgr = UninstallPackageManager.getInstance();
	}

	@Override
	public void beginTask(String taskName) {
		// Do nothing.
	}

	@Override
	public boolean isCanceled() {
		return this.isCanceled;
	}

	@Override
	public void setCanceled(boolean val) {
		this.isCanceled = val;
	}

	@Override
	public void done() {
		// Marks this monitor done, then has the manager complete all client monitors of the
		// package with the stored error.
		this.isDone = true;
		this.uninstallMgr.setDone(targetPackage, getError());
	}

	@Override
	public void removeOldWorked(int work) {
		this.uninstallMgr.setRemoveOldWorked(targetPackage, work);
	}

	@Override
	public void moveFilesWorked(int work) {
		this.uninstallMgr.setMoveFilesWorked(targetPackage, work);
	}

	@Override
	public void runScriptWorked(int work) {
		this.uninstallMgr.setRunScriptWorked(targetPackage, work);
	}

	@Override
	public void setError(Exception err) {
		this.error = err;
	}

	@Override
	public Exception getError() {
		return this.error;
	}

	@Override
	public void setProgress(String message) {
		this.uninstallMgr.setProgress(targetPackage, message);
	}

	/**
	 * All three work getters return 0; work values are only pushed to the manager and never kept
	 * here.
	 */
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

	@Override
	public boolean getDone() {
		return isDone;
	}

}
