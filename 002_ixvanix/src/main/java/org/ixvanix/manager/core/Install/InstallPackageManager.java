/*
 * Keeps one install in flight per package name and lets several callers share it by attaching
 * their own progress monitors. A first request creates the shared entry and submits an installer
 * to a single-thread executor, so installs run one at a time in submit order. Later requests for
 * the same name only attach monitors. The installer reports through an InstallManagerMonitor whose
 * calls come back here and are repeated, under this object's lock, to each attached monitor.
 * setDone marks the entry completed, hands the error to every attached monitor, finishes and
 * detaches them, and then drops the entry.
 */
package org.ixvanix.manager.core.Install;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.pkg.Package;

public class InstallPackageManager {
	/**
	 * Created lazily by getInstance under the class lock; the constructor is private.
	 */
	private static InstallPackageManager instance = null;
	// <pkgName, InstallObject>
	private HashMap<String, InstallUninstallObject> installObjectMap;
	private ExecutorService installerThreadExecutor;

	private InstallPackageManager() {
		installObjectMap = new HashMap<String, InstallUninstallObject>();
		// One worker thread, so a second package's install waits until the previous callable
		// returns.
		installerThreadExecutor = Executors.newFixedThreadPool(1);
	}

	public static synchronized InstallPackageManager getInstance() {
		if (instance == null) {
			instance = new InstallPackageManager();
		}
		return instance;
	}

	/**
	 * 해당 pkg 의 install 을 요청하고, 넘어온 monitor 를 진행 중인 install 작업에 등록한다.
	 * targetDir 은 패키지가 필요한 파일들을 설치할 기본 디렉토리를 의미한다. targetDir/temp/pkgName 에
	 * 모아진 파일들을 monitor 의 진행도를 올려가면서 targetDir 로 이동시킨다.
	 */
	public synchronized void requestInstallPackage(Package pkg, String targetDir,
													IInstallUninstallPackageProgressMonitor monitor, Config mConfig) {
		// A request for a package already in the map attaches to that install instead of starting
		// another; if that install has already completed, the caller is finished at once.
		if (installObjectMap.containsKey(pkg.getPackageName())) {
			monitor.setProgress("There already exists same install-process.");
			InstallUninstallObject installObject = installObjectMap.get(pkg.getPackageName());
			installObject.addMonitor(monitor);
			if (installObject.isCompleted()) {
				monitor.setProgress("The existing install-process is already done.");
				monitor.done();
			}
		} else {
			monitor.setProgress("Creating new install-progress... ");
			InstallUninstallObject doObject = new InstallUninstallObject(pkg.getPackageName());
			doObject.addMonitor(monitor);
			IInstallUninstallPackageProgressMonitor installMonitor = new InstallManagerMonitor(pkg);
			// The entry goes into the map before the callable is submitted. The worker's callbacks
			// synchronize on this object, so they cannot run until this method returns, and by
			// then they find the entry.
			installObjectMap.put(pkg.getPackageName(), doObject);
			installerThreadExecutor.submit(new ManagerableInstallerCallable(pkg, targetDir, installMonitor));
		}
	}

	public synchronized void removePackage(Package pkg) {
		installObjectMap.remove(pkg.getPackageName());
	}

	/**
	 * ExecutorService 부분을 정리해준다.
	 */
	public void shutdown() {
		// Calls shutdownNow and shutdown repeatedly, with no pause between tries, until the
		// executor reports itself both shut down and terminated.
		while (installerThreadExecutor.isTerminated() == false || installerThreadExecutor.isShutdown() == false) {
			installerThreadExecutor.shutdownNow();
			installerThreadExecutor.shutdown();
		}
	}

	synchronized void setDone(Package pkg, Exception error) {
		InstallUninstallObject doObject = installObjectMap.get(pkg.getPackageName());
		doObject.setCompleted(true);
		List<IInstallUninstallPackageProgressMonitor> monitorListClone
			= new ArrayList<IInstallUninstallPackageProgressMonitor>();
		// Iterates over a copy because removeMonitor changes the live list during the loop; each
		// monitor is detached before it receives the error and done.
		monitorListClone.addAll(doObject.getMonitorList());
		for (IInstallUninstallPackageProgressMonitor idmProgressMonitor : monitorListClone) {
			doObject.removeMonitor(idmProgressMonitor);
			idmProgressMonitor.setError(error);
			idmProgressMonitor.done();
		}

		// The entry is dropped only when no monitor is left attached after the loop.
		if (doObject.getMonitorList().isEmpty()) {
			installObjectMap.remove(pkg.getPackageName());
		}
	}

	synchronized void setRemoveOldWorked(Package pkg, int work) {
		InstallUninstallObject doObject = installObjectMap.get(pkg.getPackageName());
		List<IInstallUninstallPackageProgressMonitor> monitorList = doObject.getMonitorList();
		for (IInstallUninstallPackageProgressMonitor idmProgressMonitor : monitorList) {
			idmProgressMonitor.removeOldWorked(work);
		}
	}

	synchronized void setMoveFilesWorked(Package pkg, int work) {
	    InstallUninstallObject doObject = installObjectMap.get(pkg.getPackageName());
		List<IInstallUninstallPackageProgressMonitor> monitorList = doObject.getMonitorList();
		for (IInstallUninstallPackageProgressMonitor idmProgressMonitor : monitorList) {
			idmProgressMonitor.moveFilesWorked(work);
		}
	}

	synchronized void setRunScriptWorked(Package pkg, int work) {
	    InstallUninstallObject doObject = installObjectMap.get(pkg.getPackageName());
		List<IInstallUninstallPackageProgressMonitor> monitorList = doObject.getMonitorList();
		for (IInstallUninstallPackageProgressMonitor idmProgressMonitor : monitorList) {
			idmProgressMonitor.runScriptWorked(work);
		}
	}

	synchronized void setProgress(Package pkg, String message) {
	    InstallUninstallObject doObject = installObjectMap.get(pkg.getPackageName());
		List<IInstallUninstallPackageProgressMonitor> monitorList = doObject.getMonitorList();
		for (IInstallUninstallPackageProgressMonitor idmProgressMonitor : monitorList) {
			idmProgressMonitor.setProgress(message);
		}
	}

	public synchronized boolean existsPackageInInstallList(Package pkg){
		return installObjectMap.containsKey(pkg.getPackageName());
	}
}
