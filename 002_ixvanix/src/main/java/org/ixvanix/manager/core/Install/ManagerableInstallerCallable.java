/*
 * Installs one package whose files were staged under targetDir/temp/<package name>, running on the
 * manager's executor thread. call checks that the package is still installable and that its
 * dependencies are installed, uninstalls installed conflicting packages, and moves and checks the
 * staged files. It then runs the optional install script, saves the remove script and records the
 * package as installed. Progress is reported in three stages that each end at 100. Any exception
 * sets the monitor's error and is rethrown. The finally block always removes an empty temp
 * directory and calls done.
 */
package org.ixvanix.manager.core.Install;

import java.io.File;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.InstallController;
import org.ixvanix.manager.core.UMNullProgressMonitor;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.IMShellCommandFail;
import org.ixvanix.manager.exception.ProgressLog;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.pkg.Package;
import org.ixvanix.manager.pkg.PackageManager;
import org.ixvanix.manager.pkg.PackageSet;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.manager.util.ShellParser;
import org.ixvanix.manager.util.ShellUtil;

public class ManagerableInstallerCallable implements Callable<Void> {

	private Package pkg = null;
	private String targetDir = "";
	private IInstallUninstallPackageProgressMonitor monitor;
	private Logger logger;
	private InstallController installController;
	/**
	 * Helper that feeds partial script progress while the script runs; it clears this field itself
	 * when its loop ends.
	 */
	private Thread workSmoothThread = null;
	private boolean success = false;

	public ManagerableInstallerCallable(Package pkg, String targetDir,
			IInstallUninstallPackageProgressMonitor installMonitor) {
		super();
		this.targetDir = targetDir;
		monitor = installMonitor;
		this.pkg = pkg;
		logger = Log.getLogger(ManagerableInstallerCallable.class); 
		installController = InstallController.getInstance();
	}

	@Override
	public Void call() throws Exception {
		assert monitor != null;
		try {
			PackageManager packageManager = PackageManager.getInstance();
			PackageSet installedPkgs = packageManager.getInstalledPackages();
			
			// Returning here still runs the finally block, so done is called with no error set.
			if (!packageManager.isInstallablePackage(pkg.getPackageName())) {
				monitor.setProgress("This package is already installed by other thread!");
				return null;
			}

			// check a dependency with the already installed packages
			if (pkg.isMeta() == false) {
				for (String depPkgName : pkg.getDependentPackageNames()) {
					if (installedPkgs.getPackageByName(depPkgName) == null) {
						throw new UMException(ErrorController.ErrorCode.DEPENDENT_PKGS_NOT_INSTALLED, depPkgName);
					}
				}
			}
			
			// uninstall conflict packages in advance
			PackageSet pkgSet = packageManager.getConflictPackages(pkg);
			if (pkgSet.size() > 0) {
				monitor.setProgress("Removing the conflict package(s):\n" + pkgSet);
				for (Package pkgu : pkgSet) {
					// Only conflicting packages that are already installed get removed; each
					// uninstall's messages are forwarded to this install's monitor through the
					// overridden setProgress.
					if (installedPkgs.contains(pkgu)) {
						PackageUninstaller pu = new PackageUninstaller();
						IInstallUninstallPackageProgressMonitor iupm = new InstallUninstallPackageProgressMonitor(pkgu, new UMNullProgressMonitor() {
							@Override
							public void setProgress(String msg, ProgressLog.LogType type) {
								ManagerableInstallerCallable.this.monitor.setProgress(msg);
							}
						});
						 
						pu.uninstall(pkgu, iupm);
					}
				}
			}
			// uninstall 끝

			monitor.removeOldWorked(100);
			logger.info("**** Install start => " + pkg + ", target => " + targetDir);

            // get tempDir
			String tempDir = PathUtil.get(targetDir, "temp", pkg.getPackageName());
			monitor.setProgress("Moving the files to the target directory...");
			PackageInstaller.moveToTargetDirectoryFromTempDirectory(tempDir, targetDir);
			// A failed move of the installed-file list aborts, and the list file name goes into
			// the error.
			if (!PackageInstaller.movePackageInstalledList(tempDir, pkg)) {
				throw new UMException(ErrorController.ErrorCode.FAILED_TO_WRITE_PACKAGE_INSTALL_LIST_FILE, pkg.getPackageName() + ".list");
			}
			
			monitor.setProgress("Checking the integrity of installed files...");
            PackageInstaller.checkAllFilesAreInstalledProperly(pkg, installController, monitor);

            monitor.moveFilesWorked(100);

            // execute install scripts
            try {
                if (!executeInstallScript(pkg, monitor, tempDir)) {
                    logger.error("Fail to execute install script.");
                	PathUtil.remove(tempDir);
                	throw new UMException(ErrorController.ErrorCode.INSTALL_SCRIPT_ERROR, pkg.getPackageName());
                }
            } catch (UMException E) {
            	throw new UMException(ErrorController.ErrorCode.INSTALL_SCRIPT_ERROR, pkg.getPackageName());
            }
            monitor.runScriptWorked(100);

            // moving remove script to rootDir/remove-scripts
            if (!PackageInstaller.moveRemoveScript(tempDir, pkg, monitor)) {
            	PathUtil.remove(tempDir);
            	throw new UMException(ErrorController.ErrorCode.SAVING_REMOVE_SCRIPT_FAILED, pkg.getPackageName());
            }
            
			PathUtil.remove(tempDir);
			monitor.setProgress("Updating the package's state to 'Installed'...");
			// The package joins the installed set, and the list is saved, only after every earlier
			// step has succeeded.
			packageManager.addPackageToInstalledPackages(pkg);
			packageManager.saveInstalledList();
		} catch (Exception e) {
			logger.throwing(e);
			monitor.setError(e);
			ErrorController.setError(ErrorController.ErrorCode.FAILED_TO_INSTALL);
			throw e;
		} finally {
			// Runs after success or failure; targetDir/temp itself is removed only when it is
			// empty, so other packages' staging directories stay in place.
			removeTmpDir(targetDir);
			monitor.done();
		}
		return null;
	}

	/**
	 * Removes targetDir/temp if it is an empty directory.
	 */
	private void removeTmpDir(String targetDir) {
		String tempDir = PathUtil.get(targetDir, "temp");
		if (tempDir != null && tempDir.length() > 0) {
			File tempFile = new File(tempDir);
			if (tempFile != null && tempFile.isDirectory()) {
				if (tempFile.list().length <= 0) {
					PathUtil.remove(tempDir);
				}
			}
		}
	}

	private boolean executeInstallScript(final Package pack, 
			final IInstallUninstallPackageProgressMonitor monitor, String tempDir) throws UMException {
		// A null or empty script name, or a named script that is missing from the staging
		// directory, counts as success.
		if (pack.getInstallScript() == null || pack.getInstallScript().equals("")) {
			// script들이 없을때는 실행 안함.
			return true;
		} else {
			String command = PathUtil.get(tempDir, pack.getInstallScript());
			File scriptFile = new File(command);
			if (scriptFile.exists() == false) {
				logger.trace("\t[" + pack.getPackageName() + "] does not have install script");
				return true;
			} else {
				logger.trace("\tExecute " + pack.getPackageName() + " install script");
				try {
					monitor.setProgress("Executing the install-script...");
					/*
					 * Script 가 진행 중일때에도 Monitor의 진행도가 갱신되도록 한다.
					 */
					if(workSmoothThread == null) {
					 workSmoothThread = new Thread() {
							@Override
							public void run() {
								int scriptWork = 0;
								while(scriptWork < 90 && success == false && monitor.getDone() == false) {
									monitor.runScriptWorked(scriptWork);
									scriptWork += 10;
									
									try {
										sleep(500);
									} catch(InterruptedException e) {}
								}
								
								workSmoothThread = null;
							}
						};
						workSmoothThread.start();
					}
					
					boolean result = false;
					
					ShellParser parser = new ShellParser();
					result = ShellUtil.executeScript(scriptFile, pack.getPackageName(), parser);
					// Storing the result stops the helper early only on success; after a failure
					// it runs on until done or its last step.
					success = result;
					monitor.setProgress("Script Output:\n" + parser.getOutputMessage());
					monitor.setProgress("Script ExitCode:\n" + parser.getExitCode());
					return result;
				} catch (IMShellCommandFail e) {
					logger.throwing(e);
					throw new UMException(ErrorController.ErrorCode.INSTALL_SCRIPT_ERROR, pack.getPackageName());
				}
			}
		}
	}
}
