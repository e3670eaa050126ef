/*
 * Exports SDK package metadata as timestamped JSON cache files, kept in one directory per SDK
 * install, named by the MD5 hex of the installed SDK path. savePackageInfoToFile prunes old
 * caches, builds SDKPackage records from the package manager's recent set, serializes them with
 * Gson, writes a temp file and moves it to its final timestamped name. getRecentPackageInfo and
 * getInstalledPackageInfo reuse the newest cache when a package-manager process is listed as
 * running. Otherwise they initialize the config and managers themselves and write a fresh cache.
 * Cache lookup, pruning and removal all rebuild the same directory path from SDKInfo and Config.
 */
package org.ixvanix.manager.svc.sdkutils;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.ixvanix.library.sdkutils.api.impl.SDKPackage;
import org.ixvanix.library.sdkutils.api.impl.SDKPackageMap;
import org.ixvanix.manager.core.ExtRepositoryManager;
import org.ixvanix.manager.core.RepositoryManager;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.core.config.SDKInfo;
import org.ixvanix.manager.pkg.Package;
import org.ixvanix.manager.pkg.PackageManager;
import org.ixvanix.manager.pkg.PackageSet;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.manager.util.ProgramController;

public class PackageInfoJSON {

	private final static Logger logger = Log.getLogger(PackageInfoJSON.class);
	/**
	 * removeOldCaches deletes indices 0 through length minus this value, so 25 existing files lose
	 * 6 (i = 0..5), leaving 19; the new save brings the total back to 20.
	 */
	public final static int MAX_SAVE_CACHE_NUM = 20;
	public static final String SDK_UTILS_CACHE = "sdk-utils-cache";

	/**
	 * Final cache names are this prefix, an underscore, the timestamp and ".json".
	 */
	public static final String ALL_PKG_INFO_NAME = "all_packageinfo";
	/**
	 * Temp names do not end in ".json", so the cache filter in getCacheFiles never lists a
	 * half-written file.
	 */
	public static final String PKG_INFO_NAME_TEMP = "temp_file";

	/**
	 * initialize package manager library
	 * @param pkgMgrDirPath : directory path of package manager
	 * @return true if success, otherwise false
	 */
	public static boolean init(String pkgMgrDirPath) {

		// Stays false when the path is null or empty, or when SDKInfo.init throws.
		boolean retSuccess = false;
		
		if(pkgMgrDirPath != null && !pkgMgrDirPath.isEmpty()) {
			
			// set executablePath
			Config.executablePath = pkgMgrDirPath;
			
			// initialize package manager library
			try {
				SDKInfo.init();
				retSuccess = true;
			} catch (Exception e) {
				logger.error("PkgMgr init exeption: " + e.getMessage());
			}
		}
		
		return retSuccess;
	}
	
	/**
	 * save all pkg infos to json file
	 * @return : path of saving file
	 */
	public static String savePackageInfoToFile() {
		
		String savePath = null;
		String cacheFielName = ALL_PKG_INFO_NAME;
		
		// Pruning runs before the new file exists, so the file written below is never counted or
		// deleted here.
		removeOldCaches(cacheFielName);
	
		List<SDKPackage> pkgList = makeSDKPackageList();

		SDKPackageMap pkgMap = new SDKPackageMap();
		
		// Keyed by package name; a duplicate name overwrites the earlier entry.
		Map<String, SDKPackage> pkgMaps = new HashMap<String, SDKPackage>();
		for (SDKPackage sdkPkg : pkgList) {
			pkgMaps.put(sdkPkg.getName(), sdkPkg);
		}
		
		pkgMap.setSdkPackages(pkgMaps);

		// make json string
		Gson gson = new Gson();
		String jsonStr = gson.toJson(pkgMap);
		
		// make pkg info temp file name
		String curTime = new SimpleDateFormat("yyyyMMdd-HHmmssSSS").format(new Date());
		String tempName = PKG_INFO_NAME_TEMP + "_" + curTime; 

		// get SDK related pkg cache location
		String dirPath = getDigestHashString(SDKInfo.getInstalledPath(), "MD5");
		String tempPath = PathUtil.get(
				Config.getManagerConfigHome()
				, SDK_UTILS_CACHE
				, dirPath
				, tempName);

		BufferedWriter writer = null;
		File tempFile = null;
		boolean writeFailed = false;
		
		try{
			// open file
			tempFile = new File(tempPath);
			File parentDirectory = tempFile.getParentFile();
			File grandParentDirectory = parentDirectory.getParentFile();

			if (null!= grandParentDirectory && !grandParentDirectory.exists()) {
				grandParentDirectory.mkdirs();
			}
			
			// sdk.info is copied only when the hash directory is first created, so an existing
			// directory keeps its earlier copy.
			if(null!= parentDirectory && !parentDirectory.exists()){
				parentDirectory.mkdirs();
				
				// copy sdk info file to cache directory
				String sdkInfoPath = PathUtil.get(
						SDKInfo.getInstalledPath(),
						"sdk.info");
				
				String copySdkInfoPath = PathUtil.get(
						Config.getManagerConfigHome()
						, SDK_UTILS_CACHE
						, dirPath
						, "sdk.info");

				PathUtil.fileCopy(sdkInfoPath, copySdkInfoPath);
				
			}
			
			// The encoding is fixed to UTF-8 rather than the platform default.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempPath),"UTF-8"));

			// write to file
			writer.write(jsonStr);
			
		}catch(IOException e){
			writeFailed = true;
			
			logger.error("savePackageInfoToFile IOException: " + e.getMessage());
			
		}finally{
			// close file
			try {
				if(writer!=null){
					writer.close();
				}
			} catch (IOException e) {
				writeFailed = true;
				logger.error("savePackageInfoToFile IOException: " + e.getMessage());
			}
		}

		// Deleting the temp file here makes the exists check below fail, so a failed write returns
		// null.
		if (writeFailed) {
			tempFile.delete();
		}

		String saveName = cacheFielName + "_" + curTime + ".json";

		savePath = PathUtil.get(
				Config.getManagerConfigHome()
				, SDK_UTILS_CACHE
				, dirPath
				, saveName);
		File saveFile = new File(savePath);
		
		// Only a successful move yields a path; a failed move also removes the temp file.
		if(tempFile.exists()) {
			if(!PathUtil.move(tempFile, saveFile)) {
				logger.error("savePackageInfoToFile rename from temp error!!");
				savePath = null;
				tempFile.delete();
			}
		} else {
			logger.error("temp file is not exist!!");
			savePath = null;
		}
		
		if (savePath != null) {
			logger.info("savePackageInfoToFile path is: " + savePath);
		} else {
			logger.info("savePackageInfoToFile failed!!");
		}
		
		return savePath;
	}

	/**
	 * get latest cache path
	 * @param cacheName : cache name
	 * @return path of the latest cache, or null if none exists
	 */
	public static String getLatesCache(String cacheName) {

		String retPath = null;

		File[] caches = getCacheFiles(cacheName);
		// Entries are sorted by path with a fixed-width timestamp, so the last element is the
		// newest cache.
		if (caches != null && caches.length > 0) {
			retPath = caches[caches.length - 1].getAbsolutePath();
		}

		if (retPath != null) {
			logger.info("getLatesCache path is: " + retPath);
		} else {
			logger.info("getLatesCache is not exist");
		}

		return retPath;
	}
	
	/**
	 * get latest packages info made from newly updated data
	 * @return path of the latest cache, or null
	 */
	public static String getRecentPackageInfo() {
		
		String retSavePath = null;
		
		ProgramController controller = ProgramController.createProgramController();

		List<String> pkgMgrProcessList = controller.getPkgMgrProcessList();
		// With a package-manager process listed, the existing cache is returned instead of
		// initializing managers in this process.
		if(pkgMgrProcessList != null && !pkgMgrProcessList.isEmpty()) {
			
			retSavePath = getLatesCache(ALL_PKG_INFO_NAME);
		} else {
			try {
				// Config, repositories and extended repositories are initialized before the
				// package manager that reads them.
				Config.getInstance().init();
				RepositoryManager.getInstance().init();
				ExtRepositoryManager.getInstance().init(true);
				PackageManager pkgmgr = PackageManager.getInstance();
				pkgmgr.init(true);
				
				// A cache is written only when both the installed and the recent package sets are
				// non-empty.
				if((pkgmgr.getInstalledPackages().isEmpty() || pkgmgr.getRecentPackages().isEmpty()) == false) {
					retSavePath = savePackageInfoToFile();
				} 

			} catch (Exception e) {
				logger.error("PkgMgr init exeption: " + e.getMessage());
			}
		}
		
		if (retSavePath != null) {
			logger.info("recentPckageInfo: " + retSavePath);
		} 
		return retSavePath;
	}
	
	/**
	 * get installed packages info
	 * @return path of the latest cache, or null
	 */
	public static String getInstalledPackageInfo() {
		String retSavePath = null;
		ProgramController controller = ProgramController.createProgramController();
		List<String> pkgMgrProcessList = controller.getPkgMgrProcessList();
		if(pkgMgrProcessList != null && !pkgMgrProcessList.isEmpty()) {
			
			retSavePath = getLatesCache(ALL_PKG_INFO_NAME);
		} else {
			try {
				Config.getInstance().init();
				// Only config and the package manager are initialized here; the save's return
				// value is ignored, so a failed save can still return an older cache found by
				// getLatesCache.
				PackageManager.getInstance().init(false);
				savePackageInfoToFile();
				retSavePath = getLatesCache(ALL_PKG_INFO_NAME);
			} catch (Exception e) {
				logger.error("PkgMgr init exeption: " + e.getMessage());
			}
		}
		
		if (retSavePath != null) {
			logger.info("getOnlyInstalledPackageInfo: " + retSavePath);
		} 
		return retSavePath;
	}

	private static List<SDKPackage> makeSDKPackageList() {

		List<SDKPackage> pkgList = new ArrayList<SDKPackage>();
		PackageManager pkgmgr = PackageManager.getInstance();

		// The recent set drives the export, so installed packages missing from it are not written.
		PackageSet allPkgs = pkgmgr.getRecentPackages();
		if(allPkgs != null && allPkgs.size() > 0) {
			for(Package recentPkg : allPkgs) {
				SDKPackage sdkPkg = new SDKPackage();

				Package pkg = recentPkg;
				String pkgName = pkg.getPackageName();

				boolean isInstalled = pkgmgr.isInstalledPackage(pkg);
				if (isInstalled) {
					// The installed copy supplies every field below except the name, so version,
					// size and dependencies describe what is installed.
					pkg = pkgmgr.getInstalledPackageByName(pkgName);
				}

				sdkPkg.setName(pkgName);
				sdkPkg.setLabel(pkg.getLabel());
				sdkPkg.setVersion(pkg.getVersion().toString());
				sdkPkg.setOs(new ArrayList<String>(pkg.getOS()));
				sdkPkg.setBuildHostOs(pkg.getBuildHostOS());
				sdkPkg.setMaintainer(pkg.getMaintainer());
				sdkPkg.setAttribute(pkg.getAttribute());
				sdkPkg.setSha256(pkg.getSHA256());
				sdkPkg.setSize(pkg.getPackageSize().toString());
				sdkPkg.setPath(pkg.getFileName());
				sdkPkg.setInstallDependency(new ArrayList<String>(pkg.getDependentPackageNames()));
				sdkPkg.setBuildDependency(new ArrayList<String>(pkg.getBuildDependency()));
				sdkPkg.setSourceDependency(new ArrayList<String>(pkg.getSourcedDependency()));
				sdkPkg.setDescription(pkg.getDescription());
				sdkPkg.setMetaPkg(pkg.isMeta());
				sdkPkg.setExtension(pkg.isExtensionPackage());
				sdkPkg.setFormattedDescription(pkg.getFormattedDescription());
				sdkPkg.setExtName(pkg.getExtensionName());
				sdkPkg.setExtPlatform(pkg.getExtensionPlatform());
				sdkPkg.setExtProfile(pkg.getExtensionProfile());
				sdkPkg.setExtDevelopEnv(pkg.getExtensionDevEnv());
				sdkPkg.setExtPath(pkg.getExtensionPath());

				sdkPkg.setInstalled(isInstalled);
				// Computed on the installed copy when one exists.
				sdkPkg.setUpdateable(isUpdateable(pkgmgr, pkg));

				pkgList.add(sdkPkg);
			}
		}

		return pkgList;
	}

	private static boolean isUpdateable(PackageManager pkgmgr, Package pkg) {
		boolean isUpdateable = false;
		if(pkg != null) {
			if(pkg.isMeta()) {
				// A meta package with meta children is always reported as not updateable; other
				// meta packages use the meta-specific check.
				if(pkgmgr.hasMetaPackagesInChildren(pkg)) {
					isUpdateable = false;
				} else {
					isUpdateable = pkgmgr.isMetaUpdatable(pkg);
				}
			} else {
				isUpdateable = pkgmgr.isUpdatable(pkg);
			}
		} else {
			logger.info("package is NULL!!");
		}
		return isUpdateable;
	}

	
	private static File[] getCacheFiles(final String cacheName) {

		File[] retCaches = null;

		// get SDK related pkg cache location
		String dirPath = getDigestHashString(SDKInfo.getInstalledPath(), "MD5");
		String cacheDirPath = PathUtil.get(
				Config.getManagerConfigHome()
				, SDK_UTILS_CACHE
				, dirPath);

		if(cacheDirPath != null && !cacheDirPath.isEmpty()) {
			File confDir = new File(cacheDirPath);

			FileFilter fileFilter = new FileFilter() {
				@Override
				public boolean accept(File file) {
					// A match needs the prefix, an underscore, 8 digits, a dash, 9 digits and
					// ".json"; cacheName is inserted into the regex as is.
					return file.getName().matches(cacheName + "_" +
							"[0-9]{8}-[0-9]{9}.json");
				}
			};
			// listFiles returns null when the directory does not exist, and callers treat null
			// like an empty array.
			retCaches = confDir.listFiles(fileFilter);

			if (retCaches != null) {

				Arrays.sort(
						retCaches,
						new Comparator<File>() {
							@Override
							public int compare(File arg0, File arg1) {
								// File.compareTo orders by path; sharing directory and prefix,
								// files sort by timestamp, oldest first.
								return arg0.compareTo(arg1);
							}
						});
			}
		}

		return retCaches;
	}	

	private static void removeOldCaches(String cacheName) {
		File[] caches = getCacheFiles(cacheName);
		// Null (no directory) or an empty listing means nothing to prune.
		if (caches == null || caches.length <= 0) {
			return;
		}

		for (int i = 0; i <= caches.length - MAX_SAVE_CACHE_NUM; ++i) {
			caches[i].delete();
		}
	}

	// remove All cache 
	public static void removeAllCaches() {

		String dirPath = getDigestHashString(SDKInfo.getInstalledPath(), "MD5");
		String rmPath = PathUtil.get(
				Config.getManagerConfigHome()
				, SDK_UTILS_CACHE
				, dirPath);
		File rmDirFile = new File(rmPath);
		
		// Removes the whole directory for the current SDK install, including the copied sdk.info,
		// so the next save recreates it and copies sdk.info again.
		PathUtil.remove(rmDirFile);
	}

	private static String getDigestHashString(String input, String hash) {

		String result = null;

		try {
			MessageDigest digest = MessageDigest.getInstance(hash);
			// getBytes uses the platform default charset, so the directory name depends on how the
			// path is encoded.
			digest.update(input.getBytes());
			byte[] byteData = digest.digest();

			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < byteData.length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) keeps the last two, so
				// byte 0x0a becomes "10a" then "0a", giving 32 lowercase characters for MD5.
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}

			result = sb.toString();

		} catch (NoSuchAlgorithmException e) {

			// On an unknown algorithm the trace is printed and null is returned.
			e.printStackTrace();
		}
		return result;
	}
}
