/*
 * Static helpers for installing a package from an unpacked temporary directory into the target
 * location. Files under the package's 'data' directory are placed into the target directory. The
 * package's '.list' file of installed paths and its remove-script are moved to per-package
 * locations given by PackageUtil, and the install script is run through ShellUtil. The installed
 * list is then read back to confirm that each listed path exists. The helpers share no state
 * besides the logger, and checkAllFilesAreInstalledProperly reads the list at its final location,
 * so it depends on movePackageInstalledList having moved it there.
 */
package org.ixvanix.manager.core.Install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.ArrayList;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.InstallController;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.IMShellCommandFail;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.pkg.Package;
import org.ixvanix.manager.pkg.PackageUtil;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.manager.util.PlatformUtil;
import org.ixvanix.manager.util.ResourceUtil;
import org.ixvanix.manager.util.ShellParser;
import org.ixvanix.manager.util.ShellUtil;

/**
 * This class is for internal uses.
 *
 */
public class PackageInstaller {

	private static Logger logger = Log.getLogger(PackageInstaller.class);

	/**
	 * Moves the contents of the package's 'data' directory into the target directory.
	 * 
	 * @param tempDir
	 * @param targetDir
	 * @throws UMException if the files could not be moved.
	 * 
	 * <pre>
	 * /home/..../temp/com.misc....dsg_6fs/data/usr/,opt..    =>    /
	 * 																/usr
	 * 																/opt
	 * 																...
	 * </pre>
	 */
	public static void moveToTargetDirectoryFromTempDirectory(String tempDir,
			String targetDir) throws UMException {
		logger.trace("\tMove temp to target");
		logger.trace("FromDir : " + tempDir + "=> to dir : " + targetDir);
		// Only the 'data' subdirectory of the temp directory is installed; for example
		// tempDir/data/usr ends up as targetDir/usr.
		File fromFile = new File(PathUtil.get(tempDir, File.separator, "data"));

		// A package without 'data' is not an error: the method logs and returns, leaving the temp
		// directory in place and the target untouched.
		if (!fromFile.exists()) {
			logger.error("Data directory is not exist in package.");
			return;
		}

		File toFile = new File(targetDir);
		File[] fromList = fromFile.listFiles();

		// listFiles gives null when 'data' is not a directory or cannot be read; the temp
		// directory is deleted before throwing.
		if (fromList == null) {
			logger.error("Copying the files to target directory failed. Removing temp directory...");
			PathUtil.remove(tempDir);
			throw new UMException(
					ErrorController.ErrorCode.FAILED_TO_INSTALL_FILES_TO_TARGET_FOLDER,
					"'data' is not directory type!");
		}
		boolean ret;
		// Each top-level entry of 'data' is handled as one unit. The platform decides how: Linux
		// and any unrecognised platform go through PathUtil.copyHardLink, while Windows and macOS
		// move the entry under its own name into the target.
		for (int i = 0; i < fromList.length; i++) {
			ret = false;
			if (PlatformUtil.isLinux()) {
				ret = PathUtil.copyHardLink(fromList[i], toFile, false);

			} else if (PlatformUtil.isWindows()) {
				ret = PathUtil.move(fromList[i], new File(toFile, fromList[i].getName()));
			} else if (PlatformUtil.isMacOS()) {
				ret = PathUtil.move(fromList[i], new File(toFile, fromList[i].getName()));
			} else {
				ret = PathUtil.copyHardLink(fromList[i], toFile, false);
			}

			// The first failing entry stops the loop, removes the temp directory and puts that
			// entry's path in the exception; entries placed in the target by earlier iterations
			// stay there.
			if (!ret) {
				logger.error("Copying the files to target directory failed. Removing temp directory...");
				PathUtil.remove(tempDir);
				throw new UMException(
						ErrorController.ErrorCode.FAILED_TO_INSTALL_FILES_TO_TARGET_FOLDER,
						fromList[i].getAbsolutePath());
			}
		}

	}

	/**
	 * This function move file list of package
	 * 
	 * @param tempDir
	 * @param pack
	 */
	public static boolean movePackageInstalledList(String tempDir, Package pack) {
		// The list file is expected as <packageName>.list directly inside the temp directory.
		File packageListFile = new File(tempDir + File.separator
				+ pack.getPackageName() + ".list");
		// With no list file there is nothing to move, and the result is still true.
		if (packageListFile.exists()) {
			// move
			File packageListTo = new File(
					PackageUtil.getInstalledFileListPath(pack));
			// Parent directories of the destination are created first so the move has a place to
			// land.
			packageListTo.getParentFile().mkdirs();
			// An older list at the destination is deleted first; a failed delete is only logged,
			// and moveFile then decides the outcome.
			if (packageListTo.exists()) {
				if (!packageListTo.delete()) {
					logger.error("Fail to delete file ==> " + packageListTo);
				}
			}
			if (!PathUtil.moveFile(packageListFile, packageListTo)) {
				logger.error("Cannot move the package file list to targetDir => "
						+ pack.getPackageName());
				return false;
			}
		}
		return true;
	}

	/**
	 * This function checks if all files are installed properly.
	 * 
	 * @param pack
	 * @param installController
	 * @param monitor
	 * @throws UMException
	 */
	public static void checkAllFilesAreInstalledProperly(Package pack,
			InstallController installController,
			IInstallUninstallPackageProgressMonitor monitor) throws UMException {

		ArrayList<String> missingFiles = new ArrayList<String>();

		// A null package is accepted and skipped without any check.
		if (pack == null)
			return;

		File listFile = new File(PackageUtil.getInstalledFileListPath(pack));
		InputStream is = null;
		BufferedReader in = null;
		try {
			is = new FileInputStream(listFile);
			in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			installController.getDownloadTargetPath(pack);
			String line;
			// Each line is one installed path, mapped to a real location by
			// PathUtil.getFromInstalledPath. All missing paths are collected before failing, so
			// one exception lists them together.
			while ((line = in.readLine()) != null) {
				File tmp = new File(PathUtil.getFromInstalledPath(line));

				if (!tmp.exists()) {
					// On Windows any path that File.exists rejects counts as missing.
					if (PlatformUtil.isWindows()) {
						missingFiles.add(line);
						logger.warn("\t'" + tmp + "' does not exist!.");
					} else {
						// File.exists follows symbolic links, so it is false for a link whose
						// target is gone. Checking again without following links tells such a
						// broken link apart from a truly absent path, and a broken link is
						// tolerated.
						if (Files.exists(tmp.toPath(), LinkOption.NOFOLLOW_LINKS)) {
							// it is broken link
							logger.trace("\t'" + tmp
									+ "' has broken link but no problem");
						} else {
							logger.warn("\t'" + tmp
									+ "' does not exist!.");
							missingFiles.add(line);
						}
					}
				}
			}
		} catch (IOException e) {
			// An unreadable or absent list file is reported as
			// PACKAGE_INSTALL_LIST_FILE_NOT_FOUND.
			logger.error("Installer.findMissingFiles() Cannot check file list: "
					+ listFile.getAbsolutePath());
			throw new UMException(
					ErrorController.ErrorCode.PACKAGE_INSTALL_LIST_FILE_NOT_FOUND);
		} finally {
			// The reader and the underlying stream are closed separately, each only if it was
			// opened.
			if (in != null) {
				ResourceUtil.closeObjectSilently(in);
			}
			if (is != null) {
				ResourceUtil.closeObjectSilently(is);
			}

		}

		// Missing paths become one exception whose message is the list's toString, a bracketed,
		// comma-separated run of the listed lines.
		if (missingFiles != null && missingFiles.size() > 0) {
			logger.error("Some files are not moved properly: " + missingFiles);
			throw new UMException(
					ErrorController.ErrorCode.MISSING_FILES_WHICH_ARE_NOT_INSTALLED_FOUND,
					missingFiles.toString());
		} else {
			logger.info("All files moved properly.");
		}

	}

	/**
	 * Execute install script
	 * 
	 * @return false if failed
	 * @throws UMException
	 */
	public static boolean executeInstallScript(Package pack, String tempDir)
			throws UMException {
		// A null or empty script name means the package has no install script, and the result is
		// true.
		if (pack.getInstallScript() != null
				&& !pack.getInstallScript().equals("")) {
			// The script name is resolved relative to the temp directory, so this must run before
			// the temp directory is removed.
			String command = PathUtil.get(tempDir, pack.getInstallScript());
			File scriptFile = new File(command);
			// A named script that is absent from the temp directory is only logged, and the result
			// is still true.
			if (scriptFile.exists()) {
				logger.trace("\tExecute " + pack.getPackageName()
						+ " install script");
				try {
					boolean result = false;
					ShellParser parser = new ShellParser();
					// The result is the boolean from ShellUtil.executeScript; a shell failure
					// raised as IMShellCommandFail becomes INSTALL_SCRIPT_ERROR carrying the
					// package name.
					result = ShellUtil.executeScript(scriptFile,
							pack.getPackageName(), parser);
					if (result == true) {
						return true;
					} else {
						return false;
					}
				} catch (IMShellCommandFail e) {
					logger.throwing(e);
					throw new UMException(
							ErrorController.ErrorCode.INSTALL_SCRIPT_ERROR,
							pack.getPackageName());
				}
			} else {
				logger.trace("\t[" + pack.getPackageName()
						+ "] does not have install script");
			}
		}
		return true;
	}

	/**
	 * This function move remove scripts of conntents to target dir
	 * 
	 * @param tempDir
	 * @param pack
	 */
	public static boolean moveRemoveScript(String tempDir, Package pack,
			IInstallUninstallPackageProgressMonitor monitor) {
		File removeScriptFrom = new File(tempDir + File.separator
				+ pack.getRemoveScript());
		// Nothing is moved and true is returned when the package names no remove-script or the
		// named file is not in the temp directory.
		if (pack.getRemoveScript() != null
				&& !pack.getRemoveScript().equals("")) {
			// move

			if (removeScriptFrom.exists()) {
				monitor.setProgress("Moving the remove-script of the package to .info directory...");
				// The destination comes from PackageUtil.getRemoveScriptLocalPath, the same path
				// PackageUninstaller later checks for a script to run.
				File removeScriptTo = new File(
						PackageUtil.getRemoveScriptLocalPath(pack));
				if (!createRemoveScriptDir(removeScriptTo)) {
					logger.error("Cannot create remove script directory in Info directory => "
							+ pack.getPackageName());
					return false;
				}
				// As with the list file, an existing destination is deleted first and a failed
				// delete is only logged.
				if (removeScriptTo.exists()) {
					if (!removeScriptTo.delete()) {
						logger.error("Fail to delete file ==> "
								+ removeScriptTo);
					}
				}
				if (!PathUtil.moveFile(removeScriptFrom, removeScriptTo)) {
					logger.error("Cannot move removeScript to targetDir => "
							+ pack.getPackageName());
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Create removeScript directory
	 * 
	 * @param removeScript
	 * @return false if failed to create new Directory
	 */
	private static boolean createRemoveScriptDir(File removeScript) {
		// create directory.
		File parentDir = removeScript.getParentFile();
		// Returns true when the parent directory already exists, otherwise whatever mkdirs
		// reports.
		if (!parentDir.exists()) {
			return parentDir.mkdirs();
		}
		return true;
	}
}
