/*
 * Relays install progress for one package from the background installer to the shared
 * InstallPackageManager, which repeats each update to every monitor attached to that package name.
 * requestInstallPackage creates it and hands it to the installer callable. done sets the local
 * flag and then passes the stored error to the manager, so setError must come before done for the
 * error to reach the attached monitors. Only run-script progress and the done flag are kept here
 * for reading back.
 */
package org.ixvanix.manager.core.Install;

import org.ixvanix.manager.pkg.Package;

public class InstallManagerMonitor implements IInstallUninstallPackageProgressMonitor {
    /**
     * Fetched in the constructor, so the manager singleton exists before any progress call is
     * relayed.
     */
    private InstallPackageManager installMgr = null;
	private Package targetPackage = null;
	private Exception error = null;
	private boolean isCanceled = false;

	private int runScriptWorked = 0;
	private boolean isDone = false;

	public InstallManagerMonitor(Package pkg) {
	    targetPackage = pkg;
	    installMgr = InstallPackageManager.getInstance();
	}

	@Override
	public void beginTask(String taskName) {
	}

	@Override
	public boolean isCanceled() {
		return isCanceled;
	}

	@Override
	public void setCanceled(boolean val) {
		isCanceled =  val;
	}

	@Override
	public void done() {
		isDone = true;
		installMgr.setDone(targetPackage, getError());
	}
	@Override
	public void removeOldWorked(int work) {
        installMgr.setRemoveOldWorked(targetPackage, work);
	}

	@Override
    public void moveFilesWorked(int work) {
	    installMgr.setMoveFilesWorked(targetPackage, work);
	}

	@Override
    public void runScriptWorked(int work) {
		runScriptWorked = work;
		installMgr.setRunScriptWorked(targetPackage, work);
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
		installMgr.setProgress(targetPackage, message);
	}

	@Override
	public int getRemoveOlddWorked(){
		return 0;
	}

	@Override
	public int getmoveFilesWorked() {
		return 0;
	}

	@Override
	public int getRunScriptWorked() {
		return runScriptWorked;
	}

	@Override
	public boolean getDone() {
		return isDone;
	}
}
