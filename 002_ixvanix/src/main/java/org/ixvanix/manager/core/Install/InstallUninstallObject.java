package org.ixvanix.manager.core.Install;

import java.util.ArrayList;
import java.util.List;

/**
 * One running install or uninstall of a package and the monitors that follow it. Callers
 * synchronize on the owning manager.
 */
public class InstallUninstallObject {
	private String packageName;
	private List<IInstallUninstallPackageProgressMonitor> monitorList = new ArrayList<IInstallUninstallPackageProgressMonitor>();
	private boolean isCompleted = false;

	public InstallUninstallObject(String pkgName) {
		this.packageName = pkgName;
	}

	public void addMonitor(IInstallUninstallPackageProgressMonitor monitor) {
		monitorList.add(monitor);
	}

	public void removeMonitor(IInstallUninstallPackageProgressMonitor monitor) {
		monitorList.remove(monitor);
	}

	/**
	 * The live list, not a copy.
	 */
	public List<IInstallUninstallPackageProgressMonitor> getMonitorList() {
		return monitorList;
	}

	public boolean isCompleted() {
		return isCompleted;
	}

	public void setCompleted(boolean completed) {
		this.isCompleted = completed;
	}
}
