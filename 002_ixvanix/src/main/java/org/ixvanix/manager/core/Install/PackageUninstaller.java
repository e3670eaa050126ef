/*
 * Uninstalls one package in three steps: it runs the package's stored remove-script if there is
 * one, deletes every path named in the installed-file list, then removes the package from
 * PackageManager's installed packages and saves that list. Progress goes to the monitor in three
 * phases (script, file moves, removal), each of which is driven up to 100. The remove-script's
 * outcome never stops the uninstall; it only decides what is logged. The helper thread and the
 * success flag are shared between executeRemoveScript and the thread that advances the script
 * phase while the script runs.
 */
package org.ixvanix.manager.core.Install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Stack;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.IMShellCommandFail;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.pkg.Package;
import org.ixvanix.manager.pkg.PackageManager;
import org.ixvanix.manager.pkg.PackageUtil;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.manager.util.ShellParser;
import org.ixvanix.manager.util.ShellUtil;

/**
 * Implementation class for uninstall package
 * 
 *
 */
public class PackageUninstaller {
	private Logger logger;
	/**
	 * Helper thread that advances script progress while the script runs; it clears this field
	 * itself when it ends, and a new one is started only when the field is null.
	 */
	private Thread workSmoothThread = null;
	/**
	 * Set from the script result; the helper thread stops ticking once it is true.
	 */
	private boolean success = false;

	public PackageUninstaller() {
		logger = Log.getLogger(PackageUninstaller.class);
	}

	public boolean uninstall(Package pkg,
			IInstallUninstallPackageProgressMonitor monitor) throws UMException {
		logger.info("[" + pkg + "] uninstall start");
		// Codes from executeRemoveScript are 0 when the script succeeded, 1 when it failed and 2
		// when there is no script file. Any exception, including a UMException for a shell
		// failure, is mapped to 1 so the uninstall goes on.
		int resultRemoveScript = 0;

		// find and execute remove script
		try {
			resultRemoveScript = executeRemoveScript(pkg, monitor);
		} catch(Exception e) {
			logger.error(e.getMessage());
			resultRemoveScript = 1;
		} finally {
			// The script phase is shown as complete whatever happened.
			monitor.runScriptWorked(100);
		}

		if(resultRemoveScript == 0) {
			// succeed
			logger.info("Execute remove script success.");
		} else if(resultRemoveScript == 1) {
			// failed
			logger.error("Execute remove script fail.");
		} else if(resultRemoveScript == 2) {
			// Script file does not exist.
			logger.info("This package does not need a remove script.");
		}

		File installedFileList = new File(PackageUtil.getInstalledFileListPath(pkg));
		if (!installedFileList.exists()) {
			logger.info("This package does not have installed file list.");
		}

		// Uninstalling moves no files, so that phase is marked complete straight away.
		monitor.moveFilesWorked(100);

		Long uncompressedPackageSize = pkg.getUncompressedPackageSize();
		long totalRemoveSize = 0;

		// remove old contents
		monitor.setProgress("Removing the installed files...");
		BufferedReader reader = null;
		try {
			// If the list file is absent, this throws FileNotFoundException, which becomes a
			// UMException below; the finally block still removes the package from the installed
			// list.
			reader = new BufferedReader(new FileReader(installedFileList));
			String line = null;
			File deleteFile = null;
			Stack<File> dirStack = new Stack<File>();

			while((line = reader.readLine()) != null) {
				deleteFile = new File(PathUtil.getFromInstalledPath(line));
				// Sizes are summed before deletion, since length() is 0 once a file is gone.
				// Progress is the removed share of the uncompressed size, for example 50 of 200
				// bytes gives 25. The cap keeps it at 100, which also covers a zero size once any
				// bytes are counted.
				totalRemoveSize += deleteFile.length();
				int work = (int) (((totalRemoveSize * 1.0) / uncompressedPackageSize) * 100);
				if(work >= 100) {
					work = 100;
				}

				// A path whose canonical form differs from its absolute form runs through a
				// symbolic link somewhere, so it is removed as a link and its target is left
				// alone.
				if(!deleteFile.getCanonicalFile().equals(deleteFile.getAbsoluteFile())) {
					PathUtil.deleteSymbolicLink(deleteFile);
				} else if(deleteFile.isDirectory()) {
					File[] listFiles = deleteFile.listFiles();
					// check dir is empty? not empty --> don't delete now, will delete later
					if(listFiles != null && listFiles.length > 0) {
						dirStack.push(deleteFile);
					} else {
						PathUtil.deleteIfExists(deleteFile);
					}
				} else {
					PathUtil.deleteIfExists(deleteFile);
				}

				monitor.removeOldWorked(work);
			}

			File deleteDir;
			// The stack pops last-in first-out, so directories listed later, such as children
			// listed after their parents, are checked first. A directory that still has content,
			// for example files not in the list, is kept.
			while(!dirStack.isEmpty()) {
				deleteDir = dirStack.pop();
				File[] listFiles = deleteDir.listFiles();
				if(listFiles != null && listFiles.length > 0) {
					continue;
				}

				logger.trace("Delete dir:" + deleteDir);
				PathUtil.deleteIfExists(deleteDir);
			}
		} catch (FileNotFoundException e) {
			logger.error("File not found => "
					+ installedFileList.getAbsolutePath());
			throw new UMException(
					ErrorController.ErrorCode.PACKAGE_INSTALL_LIST_FILE_NOT_FOUND, installedFileList
					.getAbsolutePath());
		} catch (IOException e) {
			logger.error("IO Exception => " + installedFileList.getAbsolutePath());
			throw new UMException(
					ErrorController.ErrorCode.FAILED_TO_READ_PACKAGE_INSTALL_LIST_FILE,
					installedFileList.getAbsolutePath());
		} catch (Throwable e) {
			logger.throwing(e);
			throw new UMException(
					ErrorController.ErrorCode.INTERNAL_ERROR, e.getCause());
		} finally {
			try {
				if (reader != null) {
					reader.close();
					try {
						// The list file is deleted only after the reader is closed, and only when
						// it was opened; a failure here is just logged.
						PathUtil.deleteIfExists(installedFileList);
					} catch (Exception e) {
						logger.throwing(e);
					} catch (Throwable e) {
						logger.throwing(e);
					}
				}

				// update package's state
				monitor.setProgress("Updating the package's state to 'Removed'...");
				// The package leaves the installed list even when deleting its files failed and an
				// exception is about to propagate.
				PackageManager.getInstance().removeFromInstalledPackages(pkg);
				PackageManager.getInstance().saveInstalledList();
			} catch (IOException ioe) {
				logger.error("Close fileoutput fail.");
			}
		}

		monitor.removeOldWorked(100);
		return true;
	}

	private int executeRemoveScript(Package pkg,
			IInstallUninstallPackageProgressMonitor monitor) throws UMException {

		logger.info("executeRemoveScript => " + pkg.getRemoveScript());
		// The script is looked up where PackageInstaller.moveRemoveScript placed it.
		String script = PathUtil.get(PackageUtil.getRemoveScriptLocalPath(pkg));
		File scriptFile = new File(script);
		if (scriptFile.isFile()) {
			try {
				if(workSmoothThread == null) {
					workSmoothThread = new Thread() {
						@Override
						public void run() {
							int scriptWork = 0;
							// Ticks 0, 10, ... 80 every 500 ms, stopping early when the script
							// reports success or the monitor is done. It never reaches 90, leaving
							// the jump to 100 to uninstall's finally block.
							while(scriptWork < 90 && !success && !monitor.getDone()) {
								monitor.runScriptWorked(scriptWork);
								scriptWork += 10;
								try {
									sleep(500);
								} catch (InterruptedException e) {
								}
							}

							workSmoothThread = null;
						}
					};

					workSmoothThread.start();
				}

				monitor.setProgress("Executing the remove-script...");
				boolean result = false;
				ShellParser parser = new ShellParser();
				result = ShellUtil.executeScript(scriptFile,
						pkg.getPackageName(), parser);
				success = result;
				// The script's output and exit code go to the monitor as progress text on both
				// success and failure.
				monitor.setProgress("Script Output:\n"
						+ parser.getOutputMessage());
				monitor.setProgress("Script ExitCode:\n"
						+ parser.getExitCode());
				if (result == true) {
					return 0;
				} else {
					return 1;
				}
			} catch (IMShellCommandFail e) {
				logger.throwing(e);
				throw new UMException(
						ErrorController.ErrorCode.REMOVE_SCRIPT_ERROR, pkg.getPackageName());
			}
		} else {
			return 2;
		}
	}

}
