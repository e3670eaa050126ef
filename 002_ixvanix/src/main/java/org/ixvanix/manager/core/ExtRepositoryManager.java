package org.ixvanix.manager.core;

import java.io.File;
import java.util.ArrayList;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.core.model.ExtensionInformation;
import org.ixvanix.manager.core.model.ExtensionRoot;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.PathUtil;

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
	 * Writes the current list to the SDK. A failure is only logged.
	 */
	public void writeToFile() {
		ExtensionRoot extRoot = ExtensionRoot.getInstance();
		extRoot.setExtensions(currentExtensions);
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
