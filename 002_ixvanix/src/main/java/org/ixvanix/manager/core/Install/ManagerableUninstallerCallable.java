/*
 * Uninstalls one package on a worker thread, reporting to the given monitor. A package that is not
 * installed counts as success; otherwise the result from PackageUninstaller decides. Exceptions
 * are recorded on the monitor rather than thrown, which leaves the result false, and done is
 * always called last.
 */
package org.ixvanix.manager.core.Install;

import java.util.concurrent.Callable;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.pkg.Package;
import org.ixvanix.manager.pkg.PackageManager;
import org.ixvanix.manager.util.Log;

public class ManagerableUninstallerCallable implements Callable<Boolean> {
	private Package pkg;
	private IInstallUninstallPackageProgressMonitor monitor;
	private Logger logger;

	public ManagerableUninstallerCallable(Package pkg, IInstallUninstallPackageProgressMonitor monitor) {
		this.pkg = pkg;
		this.monitor = monitor;
		logger = Log.getLogger(ManagerableUninstallerCallable.class);
	}

	@Override
	public Boolean call() throws Exception {
		PackageManager packageManager = PackageManager.getInstance();
		Boolean bResult = false;
		try {
			if (packageManager.isInstalledPackage(pkg)) {
				// 만약 해당 패키지가 install 된 패키지라면,
				// 바로 uninstall 실시
				PackageUninstaller pu = new PackageUninstaller();
				monitor.setProgress("Start to uninstall.");
				bResult = pu.uninstall(pkg, monitor);
			} else {
				// 이미 uninstall 되었다면 그대로 success
				bResult = true;
			}
			// Logged whether or not anything was actually uninstalled.
			logger.trace(String.format("[%s] uninstall completed.", pkg));
		} catch (Exception e) {
			logger.throwing(e);
			monitor.setError(e);
		} finally {
			monitor.done();
		}

		return bResult;
	}
}
