/*
 * Keeps the list of alternative entries that a repository publishes as an XML file. init picks a
 * cache path under the install directory, then loadAlternativeInfo builds the repository URL from
 * the shared config. downloadXmlFromRemote fetches the file into a temp file, and a successful
 * download replaces the local cache. xmlToObject then unmarshals the cache with JAXB, and each
 * entry's repository URL is normalized before the entries are appended to the list. A failed
 * download leaves the old cache in place to be read.
 */
package org.ixvanix.manager.core;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.config.ConfigFile;
import org.ixvanix.manager.core.model.AlternativeInformation;
import org.ixvanix.manager.core.model.AlternativeRoot;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.DownloadProgressMonitor;
import org.ixvanix.manager.util.Downloader;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.NetworkUtil;
import org.ixvanix.manager.util.PathUtil;

/**
 * Alternative information manager
 *
 */
public class AlternativeManager {
	private static final Logger logger = Log.getLogger(AlternativeManager.class);
	
	private static final String LOCAL_XML_FILE_NAME = "alternative-info.xml";
	/**
	 * Static and shared by all instances; only init sets it, so init must run before
	 * loadAlternativeInfo builds a File from it.
	 */
	private static String LOCAL_XML_FILE_PATH; 
	
	private ArrayList<AlternativeInformation> alternatives;
	/**
	 * Read at load time, not at construction, to reach the config holding the repository and
	 * distribution.
	 */
	private ContentProvider contentProvier;

	/**
	 * constructor
	 * @param contentProvier
	 */
	public AlternativeManager(ContentProvider contentProvier) {
		this.contentProvier = contentProvier;
		alternatives = new ArrayList<AlternativeInformation>();
	}

	/**
	 * The one held by the shared ContentProvider.
	 */
	public static AlternativeManager getInstance() {
		return ContentProvider.getInstance().getAlterMgr();
	}

	/**
	 * initialize
	 * 
	 * @throws UMException
	 */
	public void init(boolean ignoreError) throws UMException {
		LOCAL_XML_FILE_PATH = PathUtil.getFromInstalledPath(".info", LOCAL_XML_FILE_NAME);
		
		// Replaced before loading so that a second init does not add entries to the earlier list.
		alternatives = new ArrayList<AlternativeInformation>();
		/* refresh local cache from the repository and read alternative information from it */
		try {
			loadAlternativeInfo(null);
		} catch (UMException e) {
			logger.error(e);
			// With ignoreError true, which is what ContentProvider passes, a failed load leaves
			// the list empty and init returns normally.
			if(!ignoreError) { 
				throw e;
			}
		}
	}
	
	/**
	 * get alternative list
	 * @return
	 */
	public ArrayList<AlternativeInformation> getAlternatives() {
		return alternatives;
	}

	private void loadAlternativeInfo(String repoURL) throws UMException {
		String repository = null;
		
		// A null repoURL, the only value init passes, takes the URL from the config's repository
		// and distribution.
		if(repoURL == null) {
			ConfigFile configFile = contentProvier.getConfig().getConfigFile();
			
			assert (configFile != null);
			repository = NetworkUtil.getURL(configFile.getRepository(), configFile.getDistribution());
		} else {
			repository = NetworkUtil.getURL(repoURL);
		}
		
		File localCache = new File(LOCAL_XML_FILE_PATH);

		assert (localCache != null);

		/* initialize alternative information */
		File temp = downloadXmlFromRemote(repository);
		ArrayList<AlternativeInformation> alterInfos = new ArrayList<AlternativeInformation>();
		
		// Only a completed download replaces the cache; when temp is null the previously saved
		// cache is parsed, and if it is missing or unreadable xmlToObject throws.
		if (temp != null) {
			PathUtil.remove(localCache);
			PathUtil.move(temp, localCache);
		}

		alterInfos = xmlToObject(localCache);
		for(AlternativeInformation alterInfo : alterInfos) {
			alterInfo.setRepository(NetworkUtil.normalizeURL(alterInfo.getRepository()));
		}
		// addAll appends, so entries pile up unless alternatives was reset first.
		alternatives.addAll(alterInfos);

	}
	
	
	/**
	 * Returns the downloaded temp file, or null after any failure; each failure path deletes the
	 * temp file so none is left behind.
	 */
	private File downloadXmlFromRemote(String repoBaseURL) {
		File temp = null;
		
		try {
			temp = File.createTempFile("alternative-info", ".xml");
		} catch( IOException e ) {
			logger.throwing(e);
			return null;
		}
		
		URL alterInfoFileUrl = getAlterXmlFileURL(repoBaseURL);

		if(alterInfoFileUrl == null) {
			temp.delete();
			return null;
		}
		
		try {
			Downloader downloader = new Downloader(alterInfoFileUrl);

			long size = downloader.download(temp.getAbsolutePath(),
					new DownloadProgressMonitor());

			// A negative size from the downloader counts as a failed download.
			if (size >= 0) {
				return temp;
			} else {
				logger.error(ErrorController.ErrorCode.CANNOT_DOWNLOAD_FILE);
				temp.delete();
				return null;
			}
		} catch (UMException e) {
			logger.error("[" + repoBaseURL + "] " + e.getMessage());
			temp.delete();
			return null;
		}

	}
	
	/**
	 * Joins the base URL with the remote file name; a malformed result is logged and gives null,
	 * which the caller treats as a failed download.
	 */
	private URL getAlterXmlFileURL(String repoBaseURL) {
		String alterXmlFilePath = NetworkUtil.getURL(repoBaseURL,
				"alternative_info.xml");
		try {
			return new URL(alterXmlFilePath);
		} catch (MalformedURLException e) {
			logger.error("Cannot connect alternative information xml file in repository("
					+ alterXmlFilePath + ")");
			return null;
		}
	}

	private ArrayList<AlternativeInformation> xmlToObject(File xmlFile) throws UMException {
		ArrayList<AlternativeInformation> alterInfos = new ArrayList<AlternativeInformation>();

		// Unmarshalling errors and file-URL errors both become INVALID_ALTER_INFO_XML_FILE, so
		// callers see one code for a bad or missing cache.
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(AlternativeRoot.class);
	 		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
	 		AlternativeRoot alterRoot = (AlternativeRoot)jaxbUnmarshaller.unmarshal(xmlFile.toURI().toURL());

			alterInfos = alterRoot.getAlternatives();
		} catch (JAXBException e) {
			logger.error(e);
			throw new UMException( ErrorController.ErrorCode.INVALID_ALTER_INFO_XML_FILE, e);
		} catch (IOException e) {
			logger.error(e);
			throw new UMException( ErrorController.ErrorCode.INVALID_ALTER_INFO_XML_FILE, e);
		}
		
		return alterInfos;
	}
}
