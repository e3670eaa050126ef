package org.ixvanix.manager.core;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.core.config.SDKInfo;
import org.ixvanix.manager.core.model.ExtensionInformation;
import org.ixvanix.manager.core.model.ExtensionRoot;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.pkg.PackageUtil;
import org.ixvanix.manager.util.DownloadProgressMonitor;
import org.ixvanix.manager.util.Downloader;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.NetworkUtil;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.manager.util.ZipLibrary;

/**
 * The extension repositories of the SDK, kept in .info/ext-repo-info.xml.
 */
public class ExtRepositoryManager {
	private static final Logger logger = Log.getLogger(ExtRepositoryManager.class);

	private static final String EXT_REPO_INFO_FILE_NAME = "ext-repo-info.xml";
	private static final String REPO_TYPE_SERVER = "server";
	private static final String REPO_TYPE_FILE = "file";

	private static ExtRepositoryManager extRepoMgr = null;

	private ArrayList<ExtensionInformation> currentExtensions = new ArrayList<ExtensionInformation>();
	/** The ids of the repositories the package server lists; the user cannot edit them. */
	private ArrayList<String> remoteIds = new ArrayList<String>();

	/**
	 * What checking a repository found: the local copy of a file repository and its last modified
	 * date, both null for a repository on a server.
	 */
	public static class ValidationResult {
		private String cachePath;
		private String lastModifiedDate;

		public ValidationResult(String cachePath, String lastModifiedDate) {
			this.cachePath = cachePath;
			this.lastModifiedDate = lastModifiedDate;
		}

		public String getCachePath() {
			return cachePath;
		}

		public String getLastModifiedDate() {
			return lastModifiedDate;
		}
	}

	private ExtRepositoryManager() {
	}

	public static synchronized ExtRepositoryManager getInstance() {
		if (extRepoMgr == null) {
			extRepoMgr = new ExtRepositoryManager();
		}
		return extRepoMgr;
	}

	/**
	 * Reads the repository list of the SDK; a missing file means none. With ignoreError a file
	 * that cannot be read is only logged and the list stays empty.
	 */
	public void init(boolean ignoreError) throws UMException {
		currentExtensions = new ArrayList<ExtensionInformation>();
		File xmlFile = new File(getExtRepoInfoPath());
		if (!xmlFile.exists()) {
			return;
		}

		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(ExtensionRoot.class);
			ExtensionRoot extRoot = (ExtensionRoot) jaxbContext.createUnmarshaller().unmarshal(xmlFile);
			currentExtensions.addAll(extRoot.getExtensions());
		} catch (JAXBException e) {
			logger.error(e);
			if (!ignoreError) {
				throw new UMException(ErrorController.ErrorCode.FAILED_TO_LOAD_CONFIG_FILE, xmlFile.getAbsolutePath(), e);
			}
		}
	}

	/**
	 * Adds the repositories the package server lists in <distribution URL>/extension_info.xml (same
	 * form as ext-repo-info.xml) to the list, in place of those it listed before. Unless onlyRemote,
	 * the SDK's own list is read again first. With ignoreError a list that cannot be read is only
	 * logged.
	 */
	public void initOption(boolean ignoreError, boolean onlyRemote) throws UMException {
		if (!onlyRemote) {
			init(ignoreError);
		}
		currentExtensions.removeIf(ext -> remoteIds.contains(ext.getId()));
		remoteIds.clear();

		String url = NetworkUtil.getURL(Config.getInstance().getDistributionURL(), Config.EXTENSION_INFO_XML_FILE);
		try {
			File tmp = File.createTempFile("extension_info", ".xml");
			tmp.deleteOnExit();
			if (new Downloader(new URL(url)).download(tmp.getAbsolutePath(), new DownloadProgressMonitor()) < 0) {
				throw new UMException(ErrorController.ErrorCode.CANNOT_DOWNLOAD_FILE, url);
			}
			ExtensionRoot extRoot = (ExtensionRoot) JAXBContext.newInstance(ExtensionRoot.class).createUnmarshaller()
					.unmarshal(tmp);
			for (ExtensionInformation ext : extRoot.getExtensions()) {
				if (!isRegistered(ext.getId())) {
					currentExtensions.add(ext);
					remoteIds.add(ext.getId());
				}
			}
		} catch (IOException | JAXBException | UMException e) {
			logger.error("Cannot read the extension repositories of the package server => " + url);
			if (!ignoreError) {
				throw new UMException(ErrorController.ErrorCode.FAILED_TO_LOAD_REPO_CONFIG_FILE, url, e);
			}
		}
	}

	private boolean isRegistered(String id) {
		for (ExtensionInformation ext : currentExtensions) {
			if (ext.getId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	public boolean isRemoteExtensionRepository(String id) {
		return remoteIds.contains(id);
	}

	public boolean isLocalFileExtRepo(ExtensionInformation extInfo) {
		return REPO_TYPE_FILE.equals(extInfo.getRepotype());
	}

	/** The local copies of the SDK's file repositories, one directory per repository id. */
	public String getExtCacheDirBySDK() {
		return PathUtil.get(Config.getManagerConfigHome(), Config.EXTENSION_CACHE_DIRECTORY,
				Long.toString(SDKInfo.getInstalledPath().hashCode() & 0xFFFFFFFFL));
	}

	public void removeFromCache(String id) {
		PathUtil.remove(PathUtil.get(getExtCacheDirBySDK(), id));
	}

	/**
	 * Checks that url holds a package list. A file: URL of a zip is first extracted into the cache
	 * under id; a file: URL of a directory or a list file stands for that directory. A server
	 * repository gives a result with nulls.
	 *
	 * @throws UMException when no package list can be read there
	 */
	public ValidationResult validateRepository(String url, String id) throws UMException {
		String repoURL = url;
		ValidationResult result = new ValidationResult(null, null);
		if (url.startsWith("file:")) {
			File file;
			try {
				file = new File(new URL(url).toURI());
			} catch (MalformedURLException | URISyntaxException | IllegalArgumentException e) {
				throw new UMException(ErrorController.ErrorCode.INVALID_INPUT_URL_FORMAT, url, e);
			}
			File repoDir = file.isDirectory() ? file : file.getParentFile();
			if (file.getName().toLowerCase().endsWith(".zip")) {
				repoDir = new File(getExtCacheDirBySDK(), id);
				PathUtil.remove(repoDir);
				ZipLibrary zip = new ZipLibrary(file.getAbsolutePath(), null);
				try {
					zip.unzip(repoDir.getAbsolutePath(), null);
				} catch (IOException e) {
					throw new UMException(ErrorController.ErrorCode.FAIL_TO_EXTRACT_SDK_IMAGE_FILE, file.getPath(), e);
				} finally {
					zip.close();
				}
			}
			repoURL = NetworkUtil.getFileURL(repoDir.getAbsolutePath());
			result = new ValidationResult(repoDir.getAbsolutePath(), Long.toString(file.lastModified()));
		}
		PackageUtil.readPackageListFromRepository(repoURL, null);
		return result;
	}

	/** Takes the list the user edited as the current one. */
	public void updateRepositories(ArrayList<ExtensionInformation> extensions) {
		currentExtensions = new ArrayList<ExtensionInformation>(extensions);
	}

	/**
	 * A repository given by a file: URL is a local copy ("file"), any other one is on a server
	 * ("server").
	 */
	public static ExtensionInformation createNewRepository(String id, String name, String url, boolean activate,
			String lastModifiedDate) {
		ExtensionInformation extInfo = new ExtensionInformation();
		extInfo.setId(id);
		extInfo.setName(name);
		extInfo.setRepository(url);
		extInfo.setRepotype(url.startsWith("file:") ? REPO_TYPE_FILE : REPO_TYPE_SERVER);
		extInfo.setActivateStatus(activate);
		extInfo.setLastModifiedDate(lastModifiedDate);
		return extInfo;
	}

	/**
	 * The live list, not a copy.
	 */
	public ArrayList<ExtensionInformation> getCurrentExtensions() {
		return currentExtensions;
	}

	/**
	 * Writes the current list, without the repositories the package server lists, to the SDK. A
	 * failure is only logged.
	 */
	public void writeToFile() {
		ArrayList<ExtensionInformation> localExtensions = new ArrayList<ExtensionInformation>(currentExtensions);
		localExtensions.removeIf(ext -> remoteIds.contains(ext.getId()));
		writeToFile(localExtensions);
	}

	public void writeToFile(ArrayList<ExtensionInformation> extensions) {
		ExtensionRoot extRoot = ExtensionRoot.getInstance();
		extRoot.setExtensions(extensions);
		try {
			Marshaller jaxbMarshaller = JAXBContext.newInstance(ExtensionRoot.class).createMarshaller();
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			jaxbMarshaller.marshal(extRoot, new File(getExtRepoInfoPath()));
		} catch (JAXBException e) {
			logger.error(e);
		}
	}

	private static String getExtRepoInfoPath() {
		return PathUtil.getFromInstalledPath(Config.INFO_DIRECTORY, EXT_REPO_INFO_FILE_NAME);
	}
}
