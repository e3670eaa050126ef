/*
 * Replaces the running package manager with the "package-manager" package found by PackageManager.
 * Work happens in a per-installation self-update directory. canManagerUpdate compares the
 * configured manager version with the package version. updateManager then clears old files,
 * downloads the package archive, unzips it, and launches the unpacked PackageManagerV2.jar as a
 * new Java process. All steps share SELF_UPDATE_DIR_PATH. runNewManager depends on the unzip
 * having produced data/package-manager/PackageManagerV2.jar under it.
 */
package org.ixvanix.manager.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.core.config.SDKInfo;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.pkg.PackageManager;
import org.ixvanix.manager.pkg.PackageVersion;
import org.ixvanix.manager.util.DownloadProgressMonitor;
import org.ixvanix.manager.util.Downloader;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.manager.util.PlatformUtil;
import org.ixvanix.manager.util.ZipLibrary;

/**
 *
 * Responsible to update the core of manager
 *
 */
public class SelfUpdater {

	private final static Logger logger = Log.getLogger(SelfUpdater.class);

	final static String MANAGER_PACKAGE_NAME = "package-manager";
	/**
	 * The hash of the installed SDK path is masked to its low 32 bits as a non-negative long. This
	 * keeps separate installations in separate folders. Example: a hashCode of -1 becomes
	 * 4294967295.
	 */
	private final static String SELF_UPDATE_DIR_PATH = PathUtil.get(Config.getManagerConfigHome(), "self-update", Long.toString(SDKInfo.getInstalledPath().hashCode() & 0x00ffffffffL));
	private static SelfUpdater myObj = null;

	private SelfUpdater() {}

	/**
	 * The instance is created on the first call, and later calls return that same object.
	 */
	public static SelfUpdater getInstance() {
		if(myObj == null) {
			myObj = new SelfUpdater();
		}
		return myObj;
	}

	/**
	 * Whether can Package Manager update itself
	 */
	public boolean canManagerUpdate() {
		org.ixvanix.manager.pkg.Package pkg = PackageManager.getInstance().getPackageByName(MANAGER_PACKAGE_NAME);
		// With no manager package known to PackageManager, there is nothing to update to.
		if(pkg == null) return false;

		logger.info("Checking installer can update....");

		String version = Config.getInstance().getManagerVersion();

		logger.trace("\tCurrent Package Manager => " + version);
		// A missing or empty configured version cannot be compared, so no update is offered.
		if(version == null || version.isEmpty()) {
			logger.trace("\tPackage Manager version is null. cannot update itself.");
			return false;
		}

		pkg.getVersion().toString();
		logger.trace("\tUpdate version => " + pkg.getVersion().toString());
		// The update is offered only when comparing the current version against the package
		// version gives a negative result. Equal versions return false.
		if(PackageVersion.compareTo( new PackageVersion(version), pkg.getVersion()) < 0) {
			logger.trace("\tUpdate version is higher than current version. So, manager will be updated.");
			return true;
		}

		return false;
	}

	/**
	 * Update itself.
	 */
	public void updateManager() throws UMException {
		logger.trace("\tPackage Manager will update itself");
		org.ixvanix.manager.pkg.Package pkg = PackageManager.getInstance().getPackageByName(MANAGER_PACKAGE_NAME);
		if(pkg == null) {
			throw new UMException(ErrorController.ErrorCode.NO_MANAGER);
		}
		// Download and unzip must both succeed before the new manager is started. Any UMException
		// here stops the update before runNewManager runs.
		installToTemporaryDirectory(pkg);

		logger.trace("\t## Success to update the Manager, and restart now.");
		runNewManager(pkg);
	}

	private void installToTemporaryDirectory(org.ixvanix.manager.pkg.Package pkg) throws UMException {
		// Binaries left by an earlier attempt are removed first. The boolean result is not
		// consulted, so leftover files do not stop the update.
		cleanTempDirForSelfUpdate();

		String downloadFilePath = downloadToTemporaryDirectory(pkg);

		extractToTemporaryDirectory(downloadFilePath);

		logger.trace("\tSuccess to extract updatable Package Manager.");
	}

	private String downloadToTemporaryDirectory(org.ixvanix.manager.pkg.Package pkg) throws UMException {

		if(pkg == null) {
			logger.error("Cannot get manager package from repository.");
			throw new UMException(ErrorController.ErrorCode.CANNOT_DOWNLOAD_MANAGER, "Invalid arguments -pkg is null");
		}
		String packageName = pkg.getFileName();
		if(packageName == null) {
			logger.error("Cannot get manager package from repository.");
			throw new UMException(ErrorController.ErrorCode.CANNOT_DOWNLOAD_MANAGER, "Invalid arguments -pkg name is null");
		}

		// The archive is stored directly in SELF_UPDATE_DIR_PATH under the file name
		// PathUtil.getFileName derives from the package's file name.
		String downloadFilePath = PathUtil.get(SELF_UPDATE_DIR_PATH, PathUtil.getFileName(packageName));
		File downloadFile = new File(downloadFilePath);
		// An old copy is deleted before downloading. If deletion fails it is only logged and the
		// download still proceeds.
		if(downloadFile.exists() && !PathUtil.remove(downloadFilePath)) {
			logger.error("Cannot remove installmanager. => " + downloadFilePath);
		}

		Downloader downloader = new Downloader(pkg.getURL());
		long size = downloader.download(downloadFilePath, new DownloadProgressMonitor());
		// Here zero bytes also counts as failure, unlike the repository readers, which accept a
		// zero size.
		if(size <= 0)
			throw new UMException(ErrorController.ErrorCode.CANNOT_DOWNLOAD_MANAGER, "Downloaded size is zero.");

		return downloadFilePath;
	}

	/**
	 * Clean up downloaded core of manager.
	 */
	private boolean cleanTempDirForSelfUpdate() {
		int cnt = 0;
		File managerBinary = null;
		// Windows and unrecognised platforms look in the "binary" subfolder, while Linux and macOS
		// scan the self-update directory itself.
		if(PlatformUtil.isWindows()) {
			managerBinary =  new File(PathUtil.get(SELF_UPDATE_DIR_PATH, "binary"));
		} else if(PlatformUtil.isLinux() || PlatformUtil.isMacOS()){
			managerBinary =  new File(SELF_UPDATE_DIR_PATH);
		} else {
			managerBinary =  new File(PathUtil.get(SELF_UPDATE_DIR_PATH, "binary"));
		}

		// listFiles returns null when the folder is missing; that case is treated as nothing to
		// delete and ends with success.
		File[] umBinariesBefore = managerBinary.listFiles();
		if(umBinariesBefore != null) {
			for(File binary : umBinariesBefore) {
				if(binary.getName().startsWith(ManagerConstants.MANAGER_BINARY_NAME)) {
					if(!PathUtil.remove(binary)) {
						logger.error("Cannot delete " + binary.getAbsolutePath());
					}
				}
			}
		}

		// A second scan counts entries whose names still start with MANAGER_BINARY_NAME. True is
		// returned only when none remain.
		File[] umBinariesAfter = managerBinary.listFiles();
		if(umBinariesAfter != null) {
			for(File rest : umBinariesAfter) {
				if(rest.getName().startsWith(ManagerConstants.MANAGER_BINARY_NAME)) {
					cnt++;
				}
			}
		}

		if(cnt == 0) {
			logger.trace("\tSuccess to clean up temporary downloaded Package Manager. =>" + managerBinary.getAbsolutePath());
			return true;
		} else {
			logger.error("Fail to clean up temporary downloaded Package Manager. => " + managerBinary.getAbsolutePath());
			return false;
		}
	}

	private void extractToTemporaryDirectory(String filePath) throws UMException {

		// Clearing the previous data/package-manager folder and the top-level PackageManagerV2.jar
		// first means the jar found later comes from this unzip.
		removeUMBinaryInTemp();

		ZipLibrary zipLibrary = new ZipLibrary(filePath, null);
		long size = 0;
		try {
			// Any exception from unzip, including I/O errors, is reported as
			// CANNOT_UNPACK_MANAGER. An archive that unpacks to zero size is rejected the same
			// way.
			size =  zipLibrary.unzip(SELF_UPDATE_DIR_PATH, null);
		} catch (Exception ioe ) {
			throw new UMException(ErrorController.ErrorCode.CANNOT_UNPACK_MANAGER, "Size is zero!");
		}

		if(size <= 0) {
			throw new UMException(ErrorController.ErrorCode.CANNOT_UNPACK_MANAGER, "Size is zero!");
		}
	}

	private void removeUMBinaryInTemp() {
		File tempDirFile = new File(SELF_UPDATE_DIR_PATH);

		// Remove unpacked updated binary before upgrading.
		File managerDir = new File(PathUtil.get(SELF_UPDATE_DIR_PATH, "data", MANAGER_PACKAGE_NAME));
		// A failed delete is only logged, and unzipping continues over whatever remains.
		if(managerDir.exists() && !PathUtil.remove(managerDir)) {
			logger.error("Cannot delete " + managerDir.getAbsolutePath());
		}

		if ( tempDirFile.exists() ) {
			for ( File childFile : tempDirFile.listFiles() ) {
				if ( isUMBinary( childFile.getName() ) ) {
					if( !childFile.delete()) {
						logger.error("Cannot delete " + childFile.getAbsolutePath());
					}
				}
			}
		}
	}

	private boolean isUMBinary(String fileName){
		if (fileName.equals("PackageManagerV2.jar")){
			return true;
		} else {
			return false;
		}
	}

	private void runNewManager( org.ixvanix.manager.pkg.Package pkg ) throws UMException{
		File tempUMJarFile = new File(PathUtil.get(SELF_UPDATE_DIR_PATH, "data", MANAGER_PACKAGE_NAME, "PackageManagerV2.jar"));
		logger.info("New Package Manager will start. => " + tempUMJarFile.getAbsolutePath());

		// The launch path is fixed under data/package-manager, so an archive laid out differently
		// fails here.
		if(!tempUMJarFile.exists()) {
			throw new UMException(ErrorController.ErrorCode.CANNOT_EXECUTE_MANAGER, "The downloaded Package Manager does not exists.");
		}

		try {
			ArrayList<String> commands = new ArrayList<String>();

			String javaHome = System.getProperty("java.home");
			File javaFile = null;
			// Uses the java binary of the running JVM from java.home. If that file is absent, it
			// falls back to plain "java", resolved from the PATH.
			if(PlatformUtil.isLinux() || PlatformUtil.isMacOS()) {
				javaFile = new File(PathUtil.get(javaHome, "bin", "java"));
			} else if(PlatformUtil.isWindows()) {
				javaFile = new File(PathUtil.get(javaHome, "bin", "java.exe"));
			} else {
				javaFile = new File(PathUtil.get(javaHome, "bin", "java"));
			}

			String jarPath = PathUtil.get(tempUMJarFile.getAbsolutePath());
			if(javaFile != null) {
				if ( javaFile.exists() ) {
					commands.add(javaFile.getAbsolutePath());
				} else {
					commands.add("java");
				}
			}
			// On macOS the JVM is asked to run main on the first thread, as UI toolkits there
			// require.
			if(PlatformUtil.isMacOS()) {
				commands.add("-XstartOnFirstThread");
			}
			commands.add("-jar");
			commands.add(jarPath);

			// The executable path is forwarded only when set. Example command on Linux:
			// <java.home>/bin/java -jar <dir>/data/package-manager/PackageManagerV2.jar
			// -noJavaVersionCheck -noDuplicateCheck.
			if(Config.executablePath != null){
				commands.add("-path");
				commands.add(Config.executablePath);
			}
			commands.add("-noJavaVersionCheck");
			commands.add("-noDuplicateCheck");

			logger.trace("\tUpdatable commands => " + commands);

			ProcessBuilder pb = new ProcessBuilder(commands);
			// The new process runs from the jar's folder. start returns without waiting, so this
			// method returns as soon as launch succeeds.
			pb.directory(tempUMJarFile.getParentFile());
			pb.start();

		} catch (IOException e) {
			logger.throwing(e);
			throw new UMException(ErrorController.ErrorCode.CANNOT_EXECUTE_MANAGER, e);
		}
	}
}
