/*
 * Process-wide registry that runs package uninstalls in the background and fans their progress out
 * to any number of client monitors. Entries are keyed by package name, so repeated requests for
 * the same package share one uninstall instead of starting another. All uninstalls run on one
 * worker thread, in submission order. The package's UninstallManagerMonitor calls back into the
 * package-private setters, which look up the entry and notify each attached client, and every
 * access to the map goes through synchronized methods.
 */
package org.ixvanix.manager.core.Install;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ixvanix.manager.pkg.Package;

/**
 * Uninstall Manager class for client
 * 
 *
 */
public class UninstallPackageManager {
	private static UninstallPackageManager instance = null;
	/**
	 * Maps a package name to the object holding that uninstall's completion flag and attached
	 * client monitors.
	 */
	private HashMap<String, InstallUninstallObject> uninstallObjectMap;
	private ExecutorService uninstallerThreadExecutor;

	private UninstallPackageManager() {
		this.uninstallObjectMap = new HashMap<String, InstallUninstallObject>();
		// A single thread, so this manager never uninstalls two packages at the same time.
		this.uninstallerThreadExecutor = Executors.newFixedThreadPool(1);
	}

	/** This method returns UninstallPackageManager instance */
	public synchronized static UninstallPackageManager getInstance() {
		if (instance == null) {
			instance = new UninstallPackageManager();
		}
		return instance;
	}

	/** This method requests to uninstall Package. */
	public synchronized void requestUninstallPackage(Package pkg,
			IInstallUninstallPackageProgressMonitor monitor) {
		InstallUninstallObject uninstallObject = null;

		// A second request for a package already in the map just attaches its monitor; if that
		// uninstall has finished, the monitor is completed at once.
		if (this.uninstallObjectMap.containsKey(pkg.getPackageName())) {
			// This means that there already exists same uninstall-object.
			monitor.setProgress("There already exists same uninstall-process.");
			uninstallObject = this.uninstallObjectMap.get(pkg.getPackageName());
			uninstallObject.addMonitor(monitor);
			// check its state
			if (uninstallObject.isCompleted()) {
				monitor.setProgress("The existing uninstall-process is already done.");
				// if it is done --> done!
				monitor.done();
			}
		} else {
			// new uninstall-package
			// 1. create new uninstall-object and put it to the map.
			monitor.setProgress("Creating new uninstall-progress... ");
			uninstallObject = new InstallUninstallObject(pkg.getPackageName());
			uninstallObject.addMonitor(monitor);

			// 2. create new thread to uninstall the pakage.
			IInstallUninstallPackageProgressMonitor uninstallMonitor = new UninstallManagerMonitor(
					pkg);

			// The entry is registered before the task is submitted, so callbacks from the worker
			// thread find it.
			this.uninstallObjectMap.put(pkg.getPackageName(), uninstallObject);
			this.uninstallerThreadExecutor
					.submit(new ManagerableUninstallerCallable(pkg,
							uninstallMonitor));
		}

	}

	/**
	 * After this, callbacks for the package find no entry, and the setters below expect one to
	 * exist.
	 */
	public synchronized void removePackage(Package pkg) {
		this.uninstallObjectMap.remove(pkg.getPackageName());
	}

	synchronized void setDone(Package pkg, Exception error) {
		InstallUninstallObject uninstallObject = this.uninstallObjectMap
				.get(pkg.getPackageName());
		// Marked completed before notifying, so a request arriving while the entry is still
		// present is completed at once instead of waiting.
		uninstallObject.setCompleted(true);

		List<IInstallUninstallPackageProgressMonitor> monitorList = uninstallObject
				.getMonitorList();
		// Monitors are iterated over a copy because each one is removed from the live list inside
		// the loop.
		ArrayList<IInstallUninstallPackageProgressMonitor> monitorListClone = new ArrayList<IInstallUninstallPackageProgressMonitor>();
		monitorListClone.addAll(monitorList);

		for (IInstallUninstallPackageProgressMonitor idmProgressMonitor : monitorListClone) {
			uninstallObject.removeMonitor(idmProgressMonitor);
			idmProgressMonitor.setError(error);
			idmProgressMonitor.done();
		}

		// Once no monitor is attached the entry is dropped, and a later request for the same name
		// starts a new uninstall.
		if (uninstallObject.getMonitorList().isEmpty()) {
			this.uninstallObjectMap.remove(pkg.getPackageName());
		}

	}

	synchronized void setRemoveOldWorked(Package pkg, int work) {
		// Each forwarder requires an entry for the package, so it must be called between
		// requestUninstallPackage and the setDone that removes the entry.
		InstallUninstallObject uninstallObject = this.uninstallObjectMap
				.get(pkg.getPackageName());

		List<IInstallUninstallPackageProgressMonitor> monitorList = uninstallObject
				.getMonitorList();
		for (IInstallUninstallPackageProgressMonitor idmProgressMonitor : monitorList) {
			idmProgressMonitor.removeOldWorked(work);
		}
	}

	synchronized void setMoveFilesWorked(Package pkg, int work) {
		InstallUninstallObject uninstallObject = this.uninstallObjectMap
				.get(pkg.getPackageName());

		List<IInstallUninstallPackageProgressMonitor> monitorList = uninstallObject
				.getMonitorList();
		for (IInstallUninstallPackageProgressMonitor idmProgressMonitor : monitorList) {
			idmProgressMonitor.moveFilesWorked(work);
		}
	}

	synchronized void setRunScriptWorked(Package pkg, int work) {
		InstallUninstallObject uninstallObject = this.uninstallObjectMap
				.get(pkg.getPackageName());

		List<IInstallUninstallPackageProgressMonitor> monitorList = uninstallObject
				.getMonitorList();
		for (IInstallUninstallPackageProgressMonitor idmProgressMonitor : monitorList) {
			idmProgressMonitor.runScriptWorked(work);
		}
	}

	synchronized void setProgress(Package pkg, String message) {
		InstallUninstallObject uninstallObject = this.uninstallObjectMap
				.get(pkg.getPackageName());

		List<IInstallUninstallPackageProgressMonitor> monitorList = uninstallObject
				.getMonitorList();
		for (IInstallUninstallPackageProgressMonitor idmProgressMonitor : monitorList) {
			idmProgressMonitor.setProgress(message);
		}
	}

}
