/*
 * Holds the package manager's process-wide settings in one lazily created instance that wraps
 * three file-backed stores: the installed repository configuration (ConfigFile), the proxy
 * configuration and the repository history. getInstance builds these stores, with the repository
 * file path resolved under the installed path's .info directory. init must then be called to load
 * them, read the manager version and record the SDK install and data paths. The current server
 * type, snapshot or local, is set by callers and decides how getDistributionURL,
 * saveSnapshotSettings and getDownloadPkgPath build repository locations. saveConfig and
 * saveProxyConfig write in-memory changes back to disk.
 */
package org.ixvanix.manager.core.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.model.ImageFileInfo;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.NetworkUtil;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.manager.util.PlatformUtil;
import org.ixvanix.manager.util.ResourceUtil;

public class Config {

	public static int timer = 30;
	public static final String IMAGE_EXTRACT_CACHE_DIRECTORY = "image-cache";
	public static final String EXTENSION_CACHE_DIRECTORY = "extension-cache";
	public static final String INFO_DIRECTORY = ".info";

	private static final String MANAGER_CONFIG_DIRECTORY = ".package-manager";
	private static final String MANAGER_VERSION_FILE = "VERSION";
	public static final String REPOSITORY_DISTRIBUTION_INFO_FILE = "distribution.info";
	public static final String REPOSITORY_SNAPSHOT_INFO_FILE = "snapshot.info";
	public static final String EXTENSION_INFO_XML_FILE = "extension_info.xml";
	public static final String ALTERNATIVE_INFO_XML_FILE = "alternative_info.xml";

	private static final String REPOSITORY_DEFAULT_TYPE = "develop";
	private static final String TEMP_DOWNLOAD_DIRECTORY = ".downloads";
	private static final String MANAGER_DEFAULT_REPO_CONFIG_FILE_NAME = "repository.info";
	private static final String PROXY_CONFIGURATION_FILE_NAME = "proxy.conf";
	private static final String INSTALL_MANAGER_IMAGE_DOWNLOAD_DIRECTORY_NAME = "image";

	public static final String PACKAGE_LIST_FILE_LINUX_32 = "pkg_list_ubuntu-32";
	public static final String PACKAGE_LIST_FILE_LINUX_64 = "pkg_list_ubuntu-64";
	public static final String PACKAGE_LIST_FILE_WINDOWS_32 = "pkg_list_windows-32";
	public static final String PACKAGE_LIST_FILE_WINDOWS_64 = "pkg_list_windows-64";
	public static final String PACKAGE_LIST_FILE_MACOS_64 = "pkg_list_macos-64";

	public static final String INSTALLED_PACKAGE_LIST_FILE_NAME = "installedpackage.list";
	public static final String TEMP_DIRECTORY = "temp";
	public static final String DATA_DIRECTORY = "data";
	/**
	 * URI string of a local image repository, filled by saveSnapshotSettings in LOCAL mode and
	 * cleared in SNAPSHOT mode; empty means getDistributionURL falls back to the Image-Origin
	 * value.
	 */
	private String localRepository = "";
	
	/**
	 * The toString label of each constant is what ConfigFile.setServerType stores as the
	 * Server-Type value.
	 */
	public enum ServerType {
		SNAPSHOT("snapshot"), LOCAL("local");
		
		private String type = "";
		
		private ServerType(String type) {
			this.type = type;
		}
		
		public String toString() {
			return this.type;
		}
	}
	
	private ConfigFile installedConfigFile = null;
	private ProxyConfigFile proxyConfig = null;
	private RepoHistoryFile repoHistoryFile = null;
	private String managerVersion = null;
	private String mTargetDir = "";			// It's SDK installed path
	private String mSdkDataDir = "";
	private static Config config = null;
	/**
	 * Starts as SNAPSHOT, so repository URLs come from the config file until a caller switches to
	 * LOCAL.
	 */
	private ServerType currentServerType = ServerType.SNAPSHOT;
	private ImageFileInfo currentImageFileInfo = null;
	
	public static String executablePath = null;

	private static final Logger logger = Log
			.getLogger(Config.class);

	/**
	 * getConfigFilePath returns null when repository.info is missing; ConfigFile accepts that, and
	 * the missing file is reported only when init calls load.
	 */
	private Config() {
		installedConfigFile = new ConfigFile(getConfigFilePath());
		proxyConfig = new ProxyConfigFile();
		repoHistoryFile = new RepoHistoryFile();
	}

	/**
	 * Creates the instance on the first call, and later calls return that same object, so every
	 * caller sees the state loaded by init and later changes.
	 */
	public static Config getInstance() {
		if (config == null) {
			config = new Config();
		}
		return config;
	}

	/**
	 * The installed config has to load first: the repository history is seeded from its Repository
	 * value, and load throws UMException when the file is missing or parses to no sections, which
	 * stops init before the later steps. Proxy settings are read only when proxy.conf exists. The
	 * target directory is replaced only when SDKInfo reports a non-empty installed path, so a
	 * value set earlier by setTargetDir survives otherwise.
	 */
	public void init() throws UMException {

		logger.trace("	Load installed configuration file. => "
				+ installedConfigFile.getConfigPath());
		installedConfigFile.load();

		logger.trace("	Set Package Manager version.");
		loadManagerVerion();

		logger.trace("	Load proxy configuration.");
		if (getProxyConfFilePath() != null) {
			proxyConfig.load(getProxyConfFilePath());
		}

		logger.trace("	Load repository history and set current repository history.");
		repoHistoryFile.load();
		repoHistoryFile.addRepoHistory(installedConfigFile.getRepository());

		logger.trace("	Load SDK installed path and data path.");
		if (!SDKInfo.getInstalledPath().isEmpty()) {
			setTargetDir(SDKInfo.getInstalledPath());
		}
		setSdkDatatDir(SDKInfo.getSdkDataPath());

	}

	/**
	 * Linux, macOS and any unrecognised platform use the home directory; only Windows uses the
	 * AppData location.
	 */
	public static String getManagerConfigHome() {
		if (PlatformUtil.isLinux() || PlatformUtil.isMacOS()) {
			return PathUtil.getFromHome(MANAGER_CONFIG_DIRECTORY);
		} else if (PlatformUtil.isWindows()) {
			return PathUtil.getFromAppData(MANAGER_CONFIG_DIRECTORY);
		} else {
			return PathUtil.getFromHome(MANAGER_CONFIG_DIRECTORY);
		}
	}

	public void setTargetDir(String targetDir) {
		mTargetDir = targetDir;
	}
	
	public void setSdkDatatDir(String dataDir) {
		mSdkDataDir = dataDir;
	}

	public ConfigFile getConfigFile() {
		return installedConfigFile;
	}

	public ProxyConfigFile getProxyConfig() {
		return proxyConfig;
	}

	private String[] getSDKRepositories() {
		String repo = installedConfigFile.getRepository();
		String[] repos = repo.split(",");
		for (int i = 0; i < repos.length; ++i) {
			repos[i] = repos[i].trim();
		}
		return repos;
	}

	/**
	 * Arrays.asList returns a fixed-size list backed by the array, so add or remove on the result
	 * throws UnsupportedOperationException.
	 */
	public Collection<String> getSDKRepositoryList() {
		String[] repos = getSDKRepositories();
		return Arrays.asList(repos);
	}

	public String getSnapshotPath() {
		return installedConfigFile.getSnapshotPath();
	}

	public boolean isAutoUpdate() {
		return installedConfigFile.isAutoUpdate();
	}

	public void setSnapshotPath(String snapshotPath) {
		installedConfigFile.setSnapshotPath(snapshotPath);
	}

	public String getInstalledSnapshot() {
		return installedConfigFile.getInstalledSnapshot();
	}

	public void setInstalledSnapshot(String snapshot) {
		installedConfigFile.setInstalledSnapshot(snapshot);
	}

	public String getSDKImageOrigin() {
		return installedConfigFile.getSDKImageOrigin();
	}

	public void setSDKImageOrigin(String imageOrigin) {
		installedConfigFile.setSDKImageOrigin(imageOrigin);
	}

	/**
	 * In SNAPSHOT mode the distribution is appended to each configured repository but only the
	 * first is returned; an empty first entry is returned unchanged. In LOCAL mode the local
	 * repository URI is returned, or Image-Origin when none was set.
	 */
	public String getDistributionURL() {

		if (currentServerType == ServerType.SNAPSHOT) {
			String repos[] = getSDKRepositories();
			if (repos.length <= 0)
				return null;

			for (int i = 0; i < repos.length; ++i) {
				repos[i] = addDistribution(repos[i]);
			}
			return repos[0];
		} else {
			if(localRepository.isEmpty()) {
				return getSDKImageOrigin();
			}
			return localRepository;
		}
	}

	public String getReleaseNoteUrl() {
		return installedConfigFile.getReleaseNoteUrl();
	}

	private String addDistribution(String repository) {
		if ((repository == null) || (repository.isEmpty()))
			return repository;

		String distribution = installedConfigFile.getDistribution();
		if ((distribution == null) || (distribution.isEmpty()))
			return NetworkUtil.getURL(repository, REPOSITORY_DEFAULT_TYPE);

		return NetworkUtil.getURL(repository, distribution);
	}

	/**
	 * Changes only the in-memory configuration; saveConfig is needed to persist it. Distribution
	 * is replaced only when non-empty, and a null distributionId is stored as an empty string.
	 */
	public void saveSnapshotSettings(String repository, String distribution,
			String snapshotPath, String originRepo, String distributionId, boolean isAutoUpdate) {
		if (currentServerType == ServerType.SNAPSHOT) {
			// Repository is replaced only with a non-empty value, while the snapshot path below is
			// stored even when null or empty.
			if (repository != null && !repository.isEmpty()) {
				installedConfigFile.setRepository(repository);
			}
			
			if (isAutoUpdate) {
				installedConfigFile.setAutoUpdate(true);
			} else {
				installedConfigFile.setAutoUpdate(false);
			}
			installedConfigFile.setSnapshotPath(snapshotPath);
			localRepository = "";
		} else {
			// In LOCAL mode repository is a filesystem path and must be non-null, since new
			// File(null) throws NullPointerException. Snapshot path is blanked, auto update is
			// forced on and originRepo, when given, is restored as Repository.
			File repositoryFile = new File(repository);
			// File.toURI yields a file: URI, e.g. /tmp/repo becomes file:/tmp/repo/ when it is an
			// existing directory.
			localRepository = repositoryFile.toURI().toString();
			installedConfigFile.setSnapshotPath("");
			installedConfigFile.setAutoUpdate(true);		
			if (originRepo != null && !originRepo.isEmpty()) {
				installedConfigFile.setRepository(originRepo);
			}
		}
		if (distribution != null && !distribution.isEmpty()) {
			installedConfigFile.setDistribution(distribution);
		}
		
		if (distributionId == null)
			distributionId = "";
		
		installedConfigFile.setDistributionId(distributionId);
	}

	/**
	 * A null argument leaves that proxy value as it was; nothing is written until saveProxyConfig.
	 */
	public void saveProxySettings(ProxyConfigFile.ProxyType proxyType, String proxyHost,
			String proxyPort) {
		if (proxyType != null) {
			proxyConfig.setProxyType(proxyType.toString());
		}

		if (proxyHost != null) {
			proxyConfig.setProxyServer(proxyHost);
		}

		if (proxyPort != null) {
			proxyConfig.setProxyPort(proxyPort);
		}
	}

	public String getTargetDir() {
		return mTargetDir;
	}
	
	public String getSdkDataDir() {
		return mSdkDataDir;
	}

	/**
	 * Tries the VERSION file beside the executable jar first, then the bundled /VERSION resource
	 * copied to a temporary file, and settles on "0.0.0" when neither yields a line.
	 */
	private void loadManagerVerion() {

		File versionFile = new File(PathUtil.get(
				PathUtil.getExecutableJarParentDir(), MANAGER_VERSION_FILE));
		loadManagerVerionFromFile(versionFile);

		if (managerVersion == null) {
			try {
				versionFile = PathUtil.getTempFileFromResource("/"
						+ MANAGER_VERSION_FILE, "im_version", "");

				loadManagerVerionFromFile(versionFile);
			} catch (IOException e) {
				managerVersion = null;
			}
		}

		if (managerVersion == null) {
			managerVersion = "0.0.0";
		}

	}

	/**
	 * Only the first line is used as the version; an empty or missing file leaves managerVersion
	 * unchanged, and read errors are logged rather than thrown. Closing the BufferedReader also
	 * closes the wrapped FileReader.
	 */
	private void loadManagerVerionFromFile(File versionFile) {

		if ((versionFile == null) || !versionFile.exists()) {
			return;
		}

		FileReader fReader = null;
		BufferedReader bReader = null;
		String line = "";
		try {
			fReader = new FileReader(versionFile);
			bReader = new BufferedReader(fReader);

			while ((line = bReader.readLine()) != null) {
				managerVersion = line;
				logger.trace("	Current version file path => "
						+ versionFile.getCanonicalPath());
				logger.trace("	Package Manager version : "
						+ managerVersion);
				break;
			}
		} catch (Throwable e) {
			logger.error(e.getMessage());
		} finally {
			ResourceUtil.closeObjectSilently(bReader);
		}
	}

	public String getManagerVersion() {
		return managerVersion;
	}

	/**
	 * Returns null when .info/repository.info does not exist under the installed path; that null
	 * is later reported by ConfigFile.load as CONFIG_FILE_NOT_FOUND.
	 */
	private static String getConfigFilePath() {
		File installedConfFile = new File(PathUtil.getFromInstalledPath(
				INFO_DIRECTORY, MANAGER_DEFAULT_REPO_CONFIG_FILE_NAME));
		if (installedConfFile.exists()) {
			return installedConfFile.getAbsolutePath();
		}

		logger.error("Cannot get configuration file.("
				+ MANAGER_DEFAULT_REPO_CONFIG_FILE_NAME
				+ ") => " + installedConfFile.getAbsolutePath());
		return null;
	}

	/**
	 * Null means no proxy file yet: init then skips loading it, and saveProxyConfig builds the
	 * target path itself.
	 */
	private static String getProxyConfFilePath() {

		File proxyConfFile = new File(PathUtil.getFromInstalledPath(
				INFO_DIRECTORY, PROXY_CONFIGURATION_FILE_NAME));
		if (proxyConfFile.exists()) {
			return proxyConfFile.getAbsolutePath();
		}

		return null;
	}

	/**
	 * Resolves the .info/repository.info path under the installed path again instead of reusing
	 * the path kept in ConfigFile; ConfigFile.saveConfig deletes and rewrites that file.
	 */
	public void saveConfig() throws UMException {
		String confFilePath = PathUtil.getFromInstalledPath(PathUtil.get(
				INFO_DIRECTORY, MANAGER_DEFAULT_REPO_CONFIG_FILE_NAME));

		installedConfigFile.saveConfig(confFilePath);

	}

	/**
	 * When proxy.conf does not exist yet, the same .info location is computed and handed to
	 * saveProxyConfig so the file is created there.
	 */
	public void saveProxyConfig() throws UMException {
		logger.trace("Save proxy configuration.");
		if (getProxyConfFilePath() == null) {
			File proxyConf = new File(
					PathUtil.getFromInstalledPath(INFO_DIRECTORY, PROXY_CONFIGURATION_FILE_NAME));

			proxyConfig.saveProxyConfig(proxyConf.getAbsolutePath());

		} else {
			proxyConfig.saveProxyConfig(getProxyConfFilePath());
		}
	}

	public static String getTempDownloadDirectory() {
		return PathUtil.getFromInstalledPath(INFO_DIRECTORY, TEMP_DOWNLOAD_DIRECTORY);
	}

	/**
	 * Builds a per-repository download directory under .info/.downloads by URL-encoding a
	 * repository identifier: the fixed name "image" in LOCAL mode, otherwise the full Repository
	 * value joined with the raw Distribution value, without the "develop" default that
	 * addDistribution applies.
	 */
	public String getDownloadPkgPath() {
		String repository = null;
		
		if (currentServerType == ServerType.LOCAL) {
			repository = INSTALL_MANAGER_IMAGE_DOWNLOAD_DIRECTORY_NAME;
		} else {
			String repo = getConfigFile().getRepository();
			String distribution = getConfigFile().getDistribution();
			repository = NetworkUtil.getURL(repo, distribution);
		}

		String encodeRepository = null;

		try {
			encodeRepository = URLEncoder.encode(repository, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.throwing(e);
			return encodeRepository;
		}

		return PathUtil.get(getTempDownloadDirectory(), encodeRepository);

	}
	
	public String getLocalRepository() {
		return localRepository;
	}
	
	public enum ConfDialog {
		NORMAL,
		SNAPSHOT,
		LOCAL_IMAGE
	} 
	public static ConfDialog fromWhere = ConfDialog.NORMAL;
	
	public static final int EXITCODE_NORMAL = 0;
	public static final int EXITCODE_ERROR = 4;
	
	public ArrayList<String> getRepoHistory() {
		return repoHistoryFile.getRepoHistory();
	}
	
	public void addRepoHistory(String changeServerUrl) {
		repoHistoryFile.addRepoHistory(changeServerUrl);
	}
	
	/**
	 * Only changes the in-memory mode used by the URL and download-path methods; this does not
	 * write Server-Type into the config file.
	 */
	public void setServerType(ServerType sType) {
		this.currentServerType = sType;
	}
	
	public ServerType getServerType() {
		return currentServerType;
	}
	
	public void setImageFileInfo(ImageFileInfo info) {
		this.currentImageFileInfo = info;
	}
	
	public ImageFileInfo getImageFileInfo() {
		return currentImageFileInfo;
	}
}
