/*
 * Migrates configuration and cache files left by the legacy install manager into the formats this
 * manager reads, and fetches and launches a separate uninstaller for older SDK layouts.
 * compatamize() moves three kinds of data in a fixed order (proxy settings, repository history,
 * extension repository list) and deletes the legacy config directory only when no step has set
 * keepLegacy. applyPatches() overwrites installed file lists or scripts for a few exact package
 * versions. workUninstallerForCompat() downloads the uninstaller package into a per-installation
 * temporary directory, clears stale binaries, unzips it and starts the bundled jar as a separate
 * process.
 */
package org.ixvanix.manager.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.core.config.PropertyParser;
import org.ixvanix.manager.core.config.SDKInfo;
import org.ixvanix.manager.core.model.ExtensionInformation;
import org.ixvanix.manager.core.model.ExtensionRoot;
import org.ixvanix.manager.core.model.Property;
import org.ixvanix.manager.core.model.PropertySection;
import org.ixvanix.manager.exception.ErrorController.ErrorCode;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.pkg.PackageManager;
import org.ixvanix.manager.pkg.PackageSet;
import org.ixvanix.manager.pkg.PackageVersion;
import org.ixvanix.manager.util.DownloadProgressMonitor;
import org.ixvanix.manager.util.Downloader;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.manager.util.PlatformUtil;
import org.ixvanix.manager.util.ZipLibrary;

/**
 * This class makes the installed IDE 2.0 compatible with UM for compatibility.
 * The installed IDE 2.0 has installmanager 2.4 configuration and caching files.
 * So the files should be compatible with UM. This class load installmanager 2.4 configuration
 * and caching files. And save in UM format.
 */
/**
 * @ingroup CoreModel
 * @addtogroup Compatibility Compatibility
 * @{
 */
public class CompatController {

	private static final Logger logger = Log.getLogger(CompatController.class);
	// properties
	private ArrayList<Property> mProperties;
	
	// Java Installmanager configuration
	private final String INFO_PATH = ".info";
	/**
	 * Directory under the user's home (Linux, macOS) or AppData (Windows) where the legacy manager
	 * kept its files; getInstConfigHome() resolves it.
	 */
	private final String INSTALL_MANAGER_CONFIG_DIRECTORY = ".installmanager_2.4";
	
	/**
	 * needCompatibility() treats this file under <installed>/.info as proof the installation
	 * already uses the new layout; the old flag file below marks a legacy one.
	 */
	private final String SDK_INSTALLED_FLAG_FILE = "shortcut.info";
	private final String OLD_SDK_INSTALLED_FLAG_FILE = "tizensdkpath";
	
	/*
	 * Java installmanager proxy configuration files
	 */
	private final String PROXY_CONF_ORIGIN_FILE = "repository.info";
	/**
	 * These path fields call instance methods during construction, which works because the name
	 * constants they read are compile-time constants and are inlined, not read from fields that
	 * may still be unset.
	 */
	private final String PROXY_CONF_ORIGIN_PATH = getProxyOriginPath();
	private final String PROXY_CONF_FILE = "proxy.conf";
	private final String PROXY_CONF_PATH = getProxyConfPath();
	
	/*
	 * Java installmanager repository history files
	 */
	private final String REPO_HISTORY_FILE_OLD = "repo.history";
	/**
	 * The old history file sits in the legacy config home; the new one is placed under the
	 * installed SDK's .info directory.
	 */
	private final String REPO_HISTORY_PATH_OLD = getOldRepoHistoryPath();
	private final String REPO_HISTORY_FILE_NEW = ".repo-history";
	private final String REPO_HISTORY_PATH_NEW = getNewRepoHistoryPath();
	
	/*
	 * Java installmanager extra repositories
	 */
	private final String EXT_REPO_INFO_FILE_OLD = "CacheInformation.txt";
	/**
	 * Legacy list of extra repositories kept under an "extra" subdirectory of the legacy config
	 * home, converted to the XML file named next.
	 */
	private final String EXT_REPO_INFO_PATH_OLD = getOldExtRepoInfoPath();
	private final String EXT_REPO_INFO_FILE_NEW = "ext-repo-info.xml";
	private final String EXT_REPO_INFO_PATH_NEW = getNewExtRepoInfoPath();
	
	/**
	 * installed file list path
	 * "<sdk-installed-path>/.info"
	 */
	private final String PACKAGE_FILE_LIST_PATH = PathUtil.get(SDKInfo.getInstalledPath(),
			INFO_PATH);
	
	/**
	 * URL-to-name pairs read from the legacy file, kept in file order so the generated
	 * repositories follow the same order.
	 */
	private LinkedHashMap<String, String> extensionRepositories;
	/**
	 * Repositories built from extensionRepositories; makeExtRepoInfo() appends to it and hands it
	 * to ExtensionRoot for marshalling.
	 */
	private ArrayList<ExtensionInformation> extensionList;
	
	// true if some legacy data could not be migrated, so legacy files must be kept
	private boolean keepLegacy = false;
	
	/**
	 * All collections start empty so the write methods still run when no legacy data was loaded.
	 */
	public CompatController() {
		mProperties = new ArrayList<Property>();
		extensionRepositories = new LinkedHashMap<String, String>();
		extensionList = new ArrayList<ExtensionInformation>();
	}
	
	/**
	 * Make old installmanager configuration as new format.
	 */
	public void compatamize() {
		// Proxy migration runs first and is the only step that throws, so a failure loading the
		// proxy file skips history, extension migration and cleanup.
		try {
			makeProxyConf();
			makeRepoHistory();
			makeExtRepoInfo();
			// Later steps set keepLegacy when a move or XML write fails; deleting the legacy
			// directory is then skipped so the data can be migrated on a later run.
			if (!keepLegacy) {
				cleanLegacy();
			}
		} catch (UMException e) {
			logger.error("Fail to work for compatibility.");
			logger.throwing(e);
		}
	}
	
	/**
	 * 현재 플랫폼에 맞는 패치 리소스 경로를 반환.
	 */
	private String getPatchResourcePath() {
		String basePath = "/res/patches/tizen_2.4_filelist_patch";
		
		// Each platform constant maps to a subdirectory of the patch resources; for example case 4
		// yields "/res/patches/tizen_2.4_filelist_patch/ubuntu-64".
		switch(PlatformUtil.CURRENT_PLATFORM) {
		case 1: return PathUtil.get(basePath, "ubuntu-32");
		case 4: return PathUtil.get(basePath, "ubuntu-64");
		case 8: return PathUtil.get(basePath, "windows-32");
		case 16: return PathUtil.get(basePath, "windows-64");
		case 64: return PathUtil.get(basePath, "macos-64");
		default:
			logger.warn("Cannot get patch resource path because not support platform.");
		}
		
		// Reached only for platforms with no patch directory; the callers below invoke the writers
		// only on platforms 1, 4 and 64, which all map to a directory.
		return null;
	}
	
	/**
	 * 현재 버전의 패치를 적용함.
	 */
	public void applyPatches() {
		// Currently applies a single patch set; further patches would be added as calls here.
		patchTizen24FileList();
	}

	/**
	 * Tizen SDK 2.4에 발생한 버그의 패치를 위해, .info 파일을 패치함.
	 * 각 플랫폼에 맞는 패치된 .info 데이터를 <sdk-installed-path>/.info/<pkg>/<pkg>.list에 덮어씀.
	 */
	private void patchTizen24FileList() {
		
		// Patches are chosen from what is installed, and each package is compared against one
		// exact version string, so any other version is left untouched.
		PackageSet installedPkgs = PackageManager.getInstance().getInstalledPackages();
		
		// 플랫폼에 따라 다른 패키지 처리
		switch(PlatformUtil.CURRENT_PLATFORM) {
		case 1: { // ubuntu 32bit
			org.ixvanix.manager.pkg.Package pkg = installedPkgs.getPackageByName("mobile-webapp-ext-eplugin");
			if(pkg != null && pkg.getVersion().toString().equals("1.0.7")) // 특정 버전 외에는 패치 불필요
				writeToPatch(pkg.getPackageName());
			
			pkg = installedPkgs.getPackageByName("new-web-cli");
			if(pkg != null && pkg.getVersion().toString().equals("2.1.130")) // 특정 버전 외에는 패치 불필요
				writeToPatch(pkg.getPackageName());
			
			break;
		}
		case 4:{ // ubuntu 64bit
			org.ixvanix.manager.pkg.Package pkg = installedPkgs.getPackageByName("base-ide-product");
			if(pkg != null && pkg.getVersion().toString().equals("2.3.32")) // 특정 버전 외에는 패치 불필요
				writeToPatch(pkg.getPackageName());
			
			pkg = installedPkgs.getPackageByName("sdk-manager");
			if(pkg != null && pkg.getVersion().toString().equals("0.0.8")) // 특정 버전 외에는 패치 불필요
				writeToPatch(pkg.getPackageName());
			
			break;
		}
		// On this platform base-ide-product gets its remove.sh replaced instead of its .list file.
		case 64: { // macos 64bit
			org.ixvanix.manager.pkg.Package pkg = installedPkgs.getPackageByName("dynamic-analysis-ide-web-eplugin");
			if(pkg != null && pkg.getVersion().toString().equals("2.2.29")) // 특정 버전 외에는 패치 불필요
				writeToPatch(pkg.getPackageName());
			
			pkg = installedPkgs.getPackageByName("base-ide-product");
			if(pkg != null && pkg.getVersion().toString().equals("2.3.32")) // 특정 버전 외에는 패치 불필요
				writeToScript(pkg.getPackageName());
			break;
		}
		// Windows platforms are recognised but have nothing to patch, so they do not reach the
		// warning in the default branch.
		case 8: { // windows 32bit
			// no need to patch yet
			break;
		}
		case 16: { // windows 64bit
			// no need to patch yet
			break;
		}
		default:
			logger.warn("Cannot get patch resource path because not support platform.");
		}
	}
	
	private void writeToScript(String needToPatch) {
		logger.trace("Patch .list file => [" + needToPatch + "]");
		// The script lives at <installed>/.info/<pkg>/remove.sh and is replaced by the platform
		// resource of the same name.
		String installedFile = PathUtil.get(PACKAGE_FILE_LIST_PATH, needToPatch, "remove.sh");
		String patchRsrc = PathUtil.get(getPatchResourcePath(), "remove.sh");
		
		try {
			// The installed file is deleted before the resource is read, so when the resource
			// cannot be read the package is left without that file.
			if ((new File(installedFile)).exists()) {
				PathUtil.remove(installedFile);
			}
			String listText = PathUtil.readAllTextFromResource(patchRsrc);
			if (listText != null) {
				PathUtil.writeFileFromString(installedFile, listText);
			} else {
				logger.warn("Cannot read .list resource. => " + patchRsrc);
			}
		} catch (UMException e) {
			logger.warn("Failed to patch .list file for installed package. ignore it. => " + patchRsrc);
			logger.throwing(e);
		}
	}
	
	
	/**
	 * 패치 리소스를 PACKAGE_FILE_LIST_PATH/[pkg]/[pkg].list에 씀.
	 * @param needToPatch 패치해야하는 패키지 이름
	 */
	private void writeToPatch(String needToPatch) {
		logger.trace("Patch .list file => [" + needToPatch + "]");
		// For "sdk-manager" on the 64-bit Linux platform this writes
		// <installed>/.info/sdk-manager/sdk-manager.list from the resource
		// ubuntu-64/sdk-manager.list.
		String installedFile = PathUtil.get(PACKAGE_FILE_LIST_PATH, needToPatch, needToPatch + ".list");
		String patchRsrc = PathUtil.get(getPatchResourcePath(), needToPatch+".list");
		
		try {
			// Same delete-then-write sequence as writeToScript; failures are logged and swallowed
			// so other packages still get patched.
			if ((new File(installedFile)).exists()) {
				PathUtil.remove(installedFile);
			}
			String listText = PathUtil.readAllTextFromResource(patchRsrc);
			if (listText != null) {
				PathUtil.writeFileFromString(installedFile, listText);
			} else {
				logger.warn("Cannot read .list resource. => " + patchRsrc);
			}
		} catch (UMException e) {
			logger.warn("Failed to patch .list file for installed package. ignore it. => " + patchRsrc);
			logger.throwing(e);
		}
	}

	/**
	 * 설치된 package-manager 패키지 버전이 0.2.0 미만인지 확인함.
	 * 확인할 수 없으면 false를 반환.
	 */
	public boolean compatUninstaller() throws UMException {
		// Returns true only when the installed package-manager is older than 0.2.0; a missing
		// package, unreadable version or any other exception yields false.
		boolean returnValue = false;
		try{
			org.ixvanix.manager.pkg.Package packageManagerPkg = PackageManager.getInstance().getInstalledPackages().getPackageByName("package-manager");
			PackageVersion version = packageManagerPkg.getVersion();
			PackageVersion newVersion = new PackageVersion("0.2.0");
			// compareTo below zero means the installed version sorts before 0.2.0, for example
			// 0.1.9.
			if(version.compareTo(newVersion) < 0){
				returnValue = true;
			}else{
				returnValue = false;
			}
		}catch (Exception e){
			returnValue = false;
		}
		return returnValue;
	}
	
	/**
	 * uninstaller 패키지를 임시 디렉토리에 받아 압축 해제한 뒤 실행함.
	 * @throws UMException
	 */
	public void workUninstallerForCompat() throws UMException {
		logger.trace("\tUser want to get uninstaller.");
		// The uninstaller is looked up among all known packages rather than installed ones, since
		// it is downloaded fresh.
		org.ixvanix.manager.pkg.Package pkg = PackageManager.getInstance().getPackageByName("uninstaller");
		
		if (pkg == null) {
			throw new UMException(ErrorCode.NO_UNINSTALLER);
		}

		// Installation into the temporary directory must finish before runUninstaller looks for
		// the jar it extracts.
		installToTemporaryDirectory(pkg);
		runUninstaller(pkg);
	}
	
	/**
	 * uninstaller 동작을 위해 임시 디렉토리를 조작 
	 * 신형 uninstaller를 다운받아 임시 디렉토리에 압축 해제함.
	 * @param pkg
	 * @throws UMException 
	 */
	private void installToTemporaryDirectory(org.ixvanix.manager.pkg.Package pkg) throws UMException {
		// Clearing, downloading and unzipping happen in this order so the extracted jar cannot be
		// mixed with leftovers from an earlier run.
		cleanTempDirForSelfUpdate();
		String downloadFilePath = downloadToTemporaryDirectory(pkg);
		extractToTemporaryDirectory(downloadFilePath);
		logger.trace("\tSuccess to extract updatable Package Manager.");
	}
	
	/**
	 * Each SDK installation gets its own directory, keyed by the installed path's hash taken as an
	 * unsigned 32-bit number; a hash of -1 becomes 4294967295, so the name never starts with a
	 * minus sign.
	 */
	private static final String UNINSTALLER_DIR_PATH = 
			PathUtil.get(Config.getManagerConfigHome(), "uninstaller", Long.toString(((long)(SDKInfo.getInstalledPath().hashCode()) & 0xFFFFFFFFL)));
	
	private boolean cleanTempDirForSelfUpdate() {
		
		int cnt = 0;
		
		File uninstallerBinary = null;
		// On Windows stale binaries are looked for in a "binary" subdirectory; on Linux and macOS
		// in the uninstaller directory itself.
		if(PlatformUtil.isWindows()){
			uninstallerBinary = new File( PathUtil.get(UNINSTALLER_DIR_PATH, "binary") );
		}else if(PlatformUtil.isLinux() || PlatformUtil.isMacOS()){
			uninstallerBinary = new File( UNINSTALLER_DIR_PATH );
		}else{
			uninstallerBinary = new File( PathUtil.get(UNINSTALLER_DIR_PATH, "binary") );	
		}

		// listFiles returns null when the directory does not exist yet, which counts as nothing to
		// clean.
		File[] binariesBefore = uninstallerBinary.listFiles();
		if (binariesBefore != null) {
			for (File binary : binariesBefore) {
				if (binary.getName().startsWith("uninstaller")) {
					if (!PathUtil.remove(binary)) {
						logger.error("Cannot delete " + binary.getAbsolutePath());
					}
				}
			}
		}
		
		// A second listing counts whatever still starts with "uninstaller"; the method reports
		// success only when that count is zero.
		File[] binariesAfter = uninstallerBinary.listFiles();
		if (binariesAfter != null) {
			for (File rest : binariesAfter) {
				if (rest.getName().startsWith("uninstaller")) {
					cnt++;
				}
			}
		}

		if (cnt == 0) {
			logger.trace("\tSuccess to clean up temporary downloaded uninstaller. => " +
					uninstallerBinary.getAbsolutePath());
			return true;
		} else {
			logger.error("Fail to clean up temporary downloaded uninstaller. => " +
					uninstallerBinary.getAbsolutePath());
			return false;
		}
	}
	
	/**
	 * 신형 uninstaller를 다운로드함.
	 * <manager-config-home>/uninstaller/[SDK_INSTALLED_PATH_HASH] 디렉토리에 다운받음.
	 * @param pkg
	 * @return 다운로드된 파일 경로
	 * @throws UMException 
	 */
	private String downloadToTemporaryDirectory(org.ixvanix.manager.pkg.Package pkg) throws UMException {
		
		// 조건 확인 - 이 함수를 호출하기 전에 확인하면 더 좋겠지만, 일단 실수를 막기 위해 확인함.
		if (pkg == null) {
			logger.error("Cannot get uninstaller package from repository.");
			throw new UMException(ErrorCode.CANNOT_DOWNLOAD_UNINSTALLER,
					"Invalid arguments -pkg is null");
		}
		// The package's file name may carry a path; only its last element is used as the local
		// file name.
		String packageName = pkg.getFileName();
		if (packageName == null) {
			logger.error("Cannot get uninstaller package from repository.");
			throw new UMException(ErrorCode.CANNOT_DOWNLOAD_UNINSTALLER,
					"Invalid arguments -pkg name is null");
		}
		
		// The download lands directly in UNINSTALLER_DIR_PATH, the same directory the archive is
		// later unzipped into.
		String downloadFilePath = PathUtil.get(UNINSTALLER_DIR_PATH, PathUtil.getFileName(packageName));
		
		// 이미 파일이 있다면 지움.
		File downloadFile = new File(downloadFilePath);
		// A file that cannot be removed is only logged; the download then writes to the same path.
		if (downloadFile.exists() && !PathUtil.remove(downloadFilePath)) {
			logger.error("Cannot remove uninstaller. => " + downloadFilePath);
		}
		
		// 다운로드!
		Downloader downloader = new Downloader(pkg.getURL());
		// A returned size of zero or less is treated as a failed download and aborts the flow
		// before extraction.
		long size = downloader.download(downloadFilePath, new DownloadProgressMonitor());
		if (size <= 0) {
			// 다운로드에 문제가 있음.
			throw new UMException(ErrorCode.CANNOT_DOWNLOAD_UNINSTALLER,
					"Downloaded size is zero.");
			
		}
		return downloadFilePath;
	}
	
	/**
	 * 패키지 압축된 파일(filePath)를 UNINSTALLER_DIR_PATH 디렉토리에 압축 해제함.
	 * @param filePath
	 * @throws UMException
	 */
	private void extractToTemporaryDirectory(String filePath) throws UMException {
		
		// Stale binaries are removed first so the files present after unzipping come from this
		// archive.
		removeUninstallerBinaryInTemp();
		
		// Extraction.
		ZipLibrary zipLibrary = new ZipLibrary(filePath, null);
		long size = 0;
		
		try {
			// Any exception from unzipping is reported as an unpack failure, the same error code
			// used when zero bytes are extracted.
			size = zipLibrary.unzip(UNINSTALLER_DIR_PATH, null);
		} catch (Exception e) {
			throw new UMException(ErrorCode.CANNOT_UNPACK_UNINSTALLER, "Size is zero!");
		}
		
		if (size <= 0) {
			throw new UMException(ErrorCode.CANNOT_UNPACK_UNINSTALLER, "Size is zero!");
		}
	}
	
	private void removeUninstallerBinaryInTemp() {
		
		// 동작 중인 uninstaller가 다른 디렉토리에서 동작하는 경우.
		// 이경우, <uninstall-sdk>/data/package-manager 디렉토리 아래에 binary가 생성되는데, 이를 지움.
		
		File tempDirFile = new File(UNINSTALLER_DIR_PATH);
		// The jar is extracted into data/package-manager; removing this whole directory first
		// drops files left by a previous uninstaller, and removal can fail while that uninstaller
		// is still running.
		File uninstallerDir = new File(PathUtil.get(UNINSTALLER_DIR_PATH, "data", "package-manager"));
		
		// 동작 중인 uninstaller가 있는 경우, 지우지 못할 수도 있음
		if (uninstallerDir.exists() && !PathUtil.remove(uninstallerDir)) {
			logger.error("Cannot delete " + uninstallerDir.getAbsolutePath());
		}
		
		// 기존에 있는 binary 파일을 지움.
		if (tempDirFile.exists()) {
			// Only top-level files matching isUninstallerBinary are deleted here; other files in
			// the directory are kept.
			File[] fileList = tempDirFile.listFiles();
			assert fileList != null;
			for (File childFile : fileList) {
				if(isUninstallerBinary(childFile.getName())){
					if (!childFile.delete()) {
						logger.error("Cannot delete " + childFile.getAbsolutePath());
					}
				}
			}
		}
	}
	
	/**
	 * Exact, case-sensitive match on the jar name; files with other names are never treated as
	 * binaries.
	 */
	private boolean isUninstallerBinary(String fileName) {
		if (fileName.equals("PackageManagerV2-uninstaller.jar")) {
			return true;
		} else {
			return false;
		}		
	}
	
	/**
	 * 신형 uninstaller를 실행
	 * (예: [Copied SDK Directory] $ java -XstartOnFirstThread -jar PackageManagerV2-uninstaller.jar)
	 * @param pkg
	 * @throws UMException
	 */
	private void runUninstaller(org.ixvanix.manager.pkg.Package pkg) throws UMException {
		// Expected path of the jar after extraction; if the archive did not contain it, execution
		// stops with CANNOT_EXECUTE_UNINSTALLER.
		File tempUninstallerJarFile = new File(
				PathUtil.get(UNINSTALLER_DIR_PATH, "data","package-manager","PackageManagerV2-uninstaller.jar"));
		
		logger.info("Uninstaller will start. => " + tempUninstallerJarFile.getAbsolutePath());
		
		// 다운로드된 프로그램 실행!
		if (!tempUninstallerJarFile.exists()) {
			throw new UMException(ErrorCode.CANNOT_EXECUTE_UNINSTALLER,
					"The downloaded Uninstaller does not exists.");
		}
		
		try {
			/*
			 * commands
			 * # java -XstartOnFirstThread -jar PATH_JAR_FILE -path SDK_PATH
			 */
			ArrayList<String> commands = new ArrayList<String>();
			String javaHome = System.getProperty("java.home");
			File javaBinary = null;
			// Prefers the java binary of the JVM running this manager, using java.exe on Windows.
			if(PlatformUtil.isLinux() || PlatformUtil.isMacOS()){
				javaBinary = new File( PathUtil.get(javaHome, "bin", "java") );
				
			}else if(PlatformUtil.isWindows()){
				javaBinary = new File( PathUtil.get(javaHome, "bin", "java.exe") );
			}else{
				javaBinary = new File( PathUtil.get(javaHome, "bin", "java") );
			}
			String jarPath = PathUtil.get( tempUninstallerJarFile.getAbsolutePath() );
			
			// If that binary is missing, plain "java" is used and resolved through the system
			// PATH.
			if(javaBinary != null){
				if(javaBinary.exists()){
					commands.add(javaBinary.getAbsolutePath());
				}else{
					commands.add("java");	
				}
			}

			/*
			 *  In case of MAC OS, add the option "-XstartOnFirstThread"
			 */
			if(PlatformUtil.isMacOS()){ 
				// JVM options must precede -jar, so this macOS-only flag is added before it.
				commands.add("-XstartOnFirstThread");
			}
			
			commands.add("-jar");
			commands.add(jarPath);
			
			// The SDK path argument is passed only when Config.executablePath has been set.
			if( Config.executablePath!= null ) {
				commands.add("-path");
				commands.add(Config.executablePath);	
			}
			
			// Added last so the uninstaller skips its Java version check and starts regardless.
			commands.add("-noJavaVersionCheck"); /* force to start up */
			
			logger.trace("\tUninstaller commands => " + commands);
			ProcessBuilder pb = new ProcessBuilder(commands);
			// The working directory is the jar's own directory, data/package-manager inside the
			// temporary directory.
			pb.directory(tempUninstallerJarFile.getParentFile());
			// The process is started without waiting for it, so this method returns while the
			// uninstaller runs.
			pb.start();
			
		} catch (IOException e) {
			logger.throwing(e);
			throw new UMException(ErrorCode.CANNOT_EXECUTE_UNINSTALLER, e);
		}
		
	}

	/**
	 * Returns true only when the new flag file is absent, the legacy flag file exists, and the
	 * install path read from the legacy file equals the current installed path; a read error
	 * returns false.
	 */
	public boolean needCompatibility(){
		
		File flag = new File( PathUtil.get(SDKInfo.getInstalledPath(), INFO_PATH, SDK_INSTALLED_FLAG_FILE) ); 
		File oldflag = new File( PathUtil.get(getInstConfigHome(), OLD_SDK_INSTALLED_FLAG_FILE ) );
		
		if (!flag.exists() && oldflag.exists()) {
			String oldInstallPath = null;
			try {
				oldInstallPath = SDKInfo.readInstallPathFromSdkInfo(oldflag.getAbsolutePath());
				// A legacy flag recorded for another installation path means this SDK is not the
				// one to migrate.
				if(!oldInstallPath.equals(SDKInfo.getInstalledPath())) {
					return false;
				}
				logger.trace("Need compatibility.");
				return true;
			} catch (UMException e) {
				logger.throwing(e);
				return false;
			}
		} else {
			logger.trace("Do not need compatibility.");
			return false;
		}
	}
	
	// Proxy configuration related

	private void makeProxyConf() throws UMException {
		// Missing legacy proxy file means nothing to migrate and no proxy.conf is written.
		File proxyOrigin = new File(PROXY_CONF_ORIGIN_PATH);
		if (proxyOrigin.exists()) {
			loadOldConfiguration(proxyOrigin);
			writeToFile();
		}
	}

	private void writeToFile() {
		
		logger.trace("Write and make proxy setting configuration file. => " + PROXY_CONF_PATH);
		
		File proxyConf = new File(PROXY_CONF_PATH);

		BufferedWriter writer = null;

		try {
			// Any existing proxy.conf is replaced rather than merged.
			if (proxyConf.exists()) {
				proxyConf.delete();
			}

			proxyConf.createNewFile();
			writer = new BufferedWriter(new FileWriter(proxyConf));

			// Only the three proxy keys are copied, each as "Name: value" on its own line; for
			// example "Proxy-Port: 8080".
			for (int i = 0; i < mProperties.size(); i++) {
				//Only proxy type is compatibility
				if (mProperties.get(i).getName().equals("Proxy-Type")||
						mProperties.get(i).getName().equals("Proxy-Server")||
						mProperties.get(i).getName().equals("Proxy-Port")) { 
					writer.write(mProperties.get(i).getName() + ": " + mProperties.get(i).getValue() + "\n");
				}
			}

		} catch (IOException e) {
			logger.error("Cannot write config file");
			logger.throwing(e);
		} finally {

			try {

				if (writer != null) {
					writer.close();
				}

			} catch (IOException e) {
				logger.error("close fileoutput fail");
			}
		}

	}

	/**
	 * Parses the legacy file into sections and keeps the properties of the first section only; an
	 * empty or unparsable file throws FAILED_TO_LOAD_CONFIG_FILE.
	 */
	private void loadOldConfiguration(File proxyOrigin) throws UMException {

		logger.trace("Load the installmanager configuration file. => " + PROXY_CONF_ORIGIN_PATH);
		
		List<PropertySection> propertySections = null;

		PropertyParser parser = new PropertyParser();

		propertySections = parser.readFromFile(proxyOrigin);

		if(propertySections == null || propertySections.size() == 0) {
			throw new UMException(ErrorCode.FAILED_TO_LOAD_CONFIG_FILE, PROXY_CONF_ORIGIN_PATH);
		}
		
		// Replaces mProperties with the parsed list, which writeToFile then filters.
		setProperties(propertySections.get(0).getProperties());

	}
	
	/**
	 * Assigns the given list itself, not a copy.
	 */
	private void setProperties(ArrayList<Property> properties) {
		this.mProperties = properties;
	}

	
	// repository history related

	private void makeRepoHistory() {
		
		// The history file is moved only when it exists; a failed move sets keepLegacy so
		// cleanLegacy does not delete the original.
		File oldHistory = new File(REPO_HISTORY_PATH_OLD);
		
		if (oldHistory.exists()) {
			
			if (PathUtil.moveFile(oldHistory, new File(REPO_HISTORY_PATH_NEW))) {
				logger.trace("Success to move repository history for compatibility.");
			} else {
				logger.trace("Fail to move repository history for compatibility.");
				keepLegacy = true;
			}
		}
		
	}
	
	// extra repository related
	private void makeExtRepoInfo() {
		
		// Migration runs only if the new XML file is absent and the legacy file exists, so an
		// already migrated installation is never overwritten.
		File xmlFile = new File(EXT_REPO_INFO_PATH_NEW);
		File oldFile = new File(EXT_REPO_INFO_PATH_OLD);
		if(!xmlFile.exists() && oldFile.exists()){
			
			// Each map entry becomes one repository whose URL is the key and name is the value.
			extensionRepositories = parseLocationInformationToMap(new File(EXT_REPO_INFO_PATH_OLD));

			Set<String> keySet = extensionRepositories.keySet();
			for (String key : keySet) {
				// Repository ids are fresh random UUIDs, so rerunning the conversion produces
				// different ids.
				String repoId = UUID.randomUUID().toString();
				String repoName = extensionRepositories.get(key);
				String repoURL = key;
				extensionList.add(ExtRepositoryManager.createNewRepository(repoId, repoName, repoURL, true, null));
			}
			
			// Calls the overload taking the extension list, not the proxy writer.
			writeToFile(extensionList);
			
		}else{
			logger.trace("Local extension xml file already exists. so, skip compatability process.");
		}
		
	}
	
	/**
	 * Stores the list in the shared ExtensionRoot instance before marshalling it.
	 */
	private void writeToFile(ArrayList<ExtensionInformation> extensions){

		ExtensionRoot extRoot = ExtensionRoot.getInstance();
		extRoot.setExtensions(extensions);
		objectToXml(extRoot);
	}
	
	private void objectToXml(ExtensionRoot extRoot) {

		File xmlFile = null;
		try {
			if( EXT_REPO_INFO_PATH_NEW != null && !EXT_REPO_INFO_PATH_NEW.isEmpty() ) {
				xmlFile = new File(EXT_REPO_INFO_PATH_NEW);
				// ExtensionRoot is written as indented XML to the new file path.
				JAXBContext jaxbContext = JAXBContext.newInstance(ExtensionRoot.class);			
		  
				Marshaller jaxbMarshaller = jaxbContext.createMarshaller();			 
				jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		  
				jaxbMarshaller.marshal(extRoot, xmlFile);
			}
		} catch (JAXBException e) {
			// On a JAXB failure the partly written file is deleted and keepLegacy is set, so the
			// legacy file survives for a later attempt.
			xmlFile.delete();
			e.printStackTrace();
			keepLegacy = true;
		}

	}
	
	/**
	 * Returns null if the file does not exist, and an empty map if no line qualifies.
	 */
	private LinkedHashMap<String, String> parseLocationInformationToMap(File extraCache) {
		LinkedHashMap<String, String> linkedHashMap = null;
		if (extraCache.exists()) {
			InputStream is = null;
			BufferedReader in = null;
			try {
				is = new FileInputStream(extraCache);
				in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String line = null;
				linkedHashMap = new LinkedHashMap<String, String>();
				// Lines without '=' are ignored.
				while ((line = in.readLine()) != null) {
					if (line.contains("=")) {
						// Splitting at the last '=' lets keys contain '='; "path/a=b=Name" gives
						// key "path/a=b" and value "Name".
						int idx = line.lastIndexOf('=');
						// A line ending in '=' has an empty value and is skipped; a repeated key
						// keeps its first position but takes the last value.
						if (idx < line.length() - 1)
							linkedHashMap.put(line.substring(0, idx), line.substring(idx + 1));
					}
				}
			} catch (IOException e) {
				logger.error("Cannot parse extra caching file. => " + extraCache.getAbsolutePath());
				logger.throwing(e);
			} finally {
				try {
					if (in != null) in.close();
				} catch (IOException e) {
					logger.throwing(e);
				}
				try {
					if (is != null) is.close();
				} catch (IOException e) {
					logger.throwing(e);
				}
			}
		}
		return linkedHashMap;
	}
	

	// getter
	
	private String getProxyOriginPath() {
		// These getters assemble fixed paths from the installed SDK path or the legacy config home
		// and are used only to initialise the path fields.
		String path = PathUtil.get( SDKInfo.getInstalledPath(), INFO_PATH, PROXY_CONF_ORIGIN_FILE );
		return path;
	}
	
	private String getProxyConfPath() {
		String path = PathUtil.get( SDKInfo.getInstalledPath(), INFO_PATH, PROXY_CONF_FILE );
		return path;
	}
	
	private String getOldRepoHistoryPath() {
		String path = PathUtil.get( getInstConfigHome(), REPO_HISTORY_FILE_OLD );
		return path;
	}

	private String getNewRepoHistoryPath() {
		String path = PathUtil.get( SDKInfo.getInstalledPath(), INFO_PATH, REPO_HISTORY_FILE_NEW );
		return path;
	}
	
	private String getOldExtRepoInfoPath() {
		String path = PathUtil.get( getInstConfigHome(), "extra", EXT_REPO_INFO_FILE_OLD );
		return path;
	}
	
	private String getNewExtRepoInfoPath() {
		String path = PathUtil.get( SDKInfo.getInstalledPath(), INFO_PATH, EXT_REPO_INFO_FILE_NEW );
		return path;
	}
	
	/**
	 * Resolves the legacy config directory per platform; other platforms get null.
	 */
	private String getInstConfigHome() {

		if (PlatformUtil.isLinux() || PlatformUtil.isMacOS()) {
			return PathUtil.getFromHome(INSTALL_MANAGER_CONFIG_DIRECTORY);
		} else if (PlatformUtil.isWindows()) {
			return PathUtil.getFromAppData(INSTALL_MANAGER_CONFIG_DIRECTORY);
		} else {
			return null;
		}
	}
	
	/**
	 * Compatibility 작업에 필요 없는 파일 또는 디렉토리를 삭제처리함.
	 */
	private void cleanLegacy() {
		// Runs only when every migration step succeeded.
		logger.trace("\tClean legacy files because they are useless.");
		// Deletes every entry of the legacy config directory, files and subdirectories alike, but
		// keeps the directory itself.
		File legacyConfDir = new File(getInstConfigHome());
		File[] legacies = legacyConfDir.listFiles();
		
		for(File legacy : legacies) {
			// The install log directory is kept; removal failures of other entries are only
			// logged.
			if(legacy.getName().equals("install-log")) {
				continue; // 설치 로그 디렉토리는 남김
			}
			if (PathUtil.remove(legacy)) {
				logger.trace("\tSuccess to remove. : " + legacy.getAbsolutePath());
			} else {
				logger.warn("\tFail to remove. : " + legacy.getAbsolutePath());
			}
		}
	}
	
	
}

/**
 * @}
 */
