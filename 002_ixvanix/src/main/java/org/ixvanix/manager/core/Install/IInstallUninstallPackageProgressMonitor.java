package org.ixvanix.manager.core.Install;

/**
 * Progress of installing or uninstalling one package. The worked values are percentages of the
 * step they name.
 */
public interface IInstallUninstallPackageProgressMonitor {
	public void beginTask(String taskName);

	public boolean isCanceled();

	public void setCanceled(boolean val);

	public void done();

	public boolean getDone();

	public void removeOldWorked(int work);

	public void moveFilesWorked(int work);

	public void runScriptWorked(int work);

	public void setError(Exception err);

	public Exception getError();

	public void setProgress(String message);

	public int getRemoveOlddWorked();

	public int getmoveFilesWorked();

	public int getRunScriptWorked();
}
