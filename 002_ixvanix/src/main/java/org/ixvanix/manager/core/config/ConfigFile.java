/*
 * Keeps the manager's repository configuration as an ordered list of name/value Property entries,
 * read from the first section of a property file and written back as "Name: value" lines. load
 * replaces the list with the parsed one and adds Auto-Update=true when that entry is absent. Each
 * getter looks up a fixed field name and yields an empty string when the entry is absent. Each
 * setter updates the matching entry in place or appends a new one, so existing order is kept and
 * new fields go to the end. Changes stay in memory until saveConfig rewrites the whole file at the
 * path it is given.
 */
package org.ixvanix.manager.core.config;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.model.Property;
import org.ixvanix.manager.core.model.PropertySection;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.Log;

public class ConfigFile {
	
	private static final Logger logger = Log.getLogger(ConfigFile.class);
	
	/**
	 * These names are the exact keys read from and written to the file; lookup by getProperty is
	 * case-sensitive.
	 */
	private static final String FIELD_REPOSITORY = "Repository";
	private static final String FIELD_DISTRIBUTION = "Distribution";
	private static final String FIELD_SERVER_TYPE = "Server-Type";
	private static final String FIELD_PACKAGE_SERVER = "Package-Server";
	private static final String FIELD_EXTENSION_SERVER = "Extension-Server";
	private static final String FIELD_BUILT_IN_EXTENSION_SERVER = "Built-in-Extension-Server";
	private static final String FIELD_MANAGER_VERSION = "Manager-Version";
	private static final String FIELD_SNAPSHOT_PATH = "Target-Snapshot";
	private static final String FIELD_RELEASE_NOTE = "Release-Note";
	private static final String FIELD_SDK_PATH = "SDK-Path";
	private static final String FIELD_SDK_WORKSPACE_PATH = "SDK-Workspace";
	private static final String FIELD_SDK_IMAGE_ORIGIN = "Image-Origin";
	private static final String FIELD_INSTALLED_SNAPSHOT = "Installed-Snapshot";
	private static final String FIELD_ORIGIN_REPOSITORY = "Origin-Repository-URL";
	private static final String FIELD_AUTO_UPDATE = "Auto-Update";
	private static final String FIELD_DISTRIBUTION_ID = "Distribution-ID";
	
	/**
	 * Entry order here is the line order saveConfig writes; load and setProperties replace the
	 * whole list.
	 */
	private ArrayList<Property> mProperties;
	/**
	 * May be null when Config found no repository.info; load then throws CONFIG_FILE_NOT_FOUND.
	 */
	private String mConfigFilePath;
	
	/**
	 * Does not read the file; load must be called before the getters return file values.
	 */
	ConfigFile(String confPath) {
		mConfigFilePath = confPath;
		mProperties = new ArrayList<Property>();
	}
	
	/**
	 * Throws CONFIG_FILE_NOT_FOUND for a null path or missing file, and FAILED_TO_LOAD_CONFIG_FILE
	 * when the parser yields null or no sections.
	 */
	void load() throws UMException {
		List<PropertySection> propertySections = null;
		PropertyParser parser;
		File configFile;
		
		configFile = (mConfigFilePath == null) ? null : new File(mConfigFilePath);
		
		if(configFile == null || !(configFile.exists())) {
			throw new UMException(ErrorController.ErrorCode.CONFIG_FILE_NOT_FOUND, mConfigFilePath);
		}
		
		parser = new PropertyParser();
		
		propertySections = parser.readFromFile(mConfigFilePath);
		
		if(propertySections == null || propertySections.size() == 0) {	
			throw new UMException(ErrorController.ErrorCode.FAILED_TO_LOAD_CONFIG_FILE, mConfigFilePath);
		} else {
			// Only the first section is kept, so any later sections are dropped on the next save;
			// the parser's list is adopted directly.
			setProperties(propertySections.get(0).getProperties());
			// A missing Auto-Update entry is added as "true", so a later save writes it
			// explicitly.
			Property property = getProperty(FIELD_AUTO_UPDATE);
			if (property == null) {
				property = new Property();
				property.setName(FIELD_AUTO_UPDATE);
				property.setValue("true");
				mProperties.add(property);
			}
		}
		
	}
	
	public String getRepository() {
		return getValue(FIELD_REPOSITORY);
	}
	
	public String getOriginRepository() {
		return getValue(FIELD_ORIGIN_REPOSITORY);
	}

	public String getDistribution() {
		return getValue(FIELD_DISTRIBUTION);
	}
	
	public String getDistributionId() {
		return getValue(FIELD_DISTRIBUTION_ID);
	}

	public String getManagerVersion() {
		return getValue(FIELD_MANAGER_VERSION);
	}
	
	public String getReleaseNoteUrl() {
		return getValue(FIELD_RELEASE_NOTE);
	}
	
	public String getPackageServer() {
		return getValue(FIELD_PACKAGE_SERVER);
	}
	
	/**
	 * Updates the first entry with this name in place or appends a new one; the other setters
	 * below follow the same pattern for their own field.
	 */
	public void setPackageServer(String packageServer) {
		Property property = getProperty(FIELD_PACKAGE_SERVER);
		if(property != null) {
			property.setValue(packageServer);
		} else {
			property = new Property();
			
			property.setName(FIELD_PACKAGE_SERVER);
			property.setValue(packageServer);
			
			mProperties.add(property);
		}
	}
	
	public String getSnapshotPath() {
		return getValue(FIELD_SNAPSHOT_PATH);
	}
	
	public void setSnapshotPath(String snapshotPath) {
		Property property = getProperty(FIELD_SNAPSHOT_PATH);
		if(property != null) {
			property.setValue(snapshotPath);
		} else {
			property = new Property();
			
			property.setName(FIELD_SNAPSHOT_PATH);
			property.setValue(snapshotPath);
			
			mProperties.add(property);
		}
	}
	
	public String getInstalledSnapshot() {
		return getValue(FIELD_INSTALLED_SNAPSHOT);
	}
	
	public void setInstalledSnapshot(String snapshotPath) {
		Property property = getProperty(FIELD_INSTALLED_SNAPSHOT);
		if(property != null) {
			property.setValue(snapshotPath);
		} else {
			property = new Property();
			
			property.setName(FIELD_INSTALLED_SNAPSHOT);
			property.setValue(snapshotPath);
			
			mProperties.add(property);
		}
	}
	
	public String getSDKImageOrigin() {
		return getValue(FIELD_SDK_IMAGE_ORIGIN);
	}
	
	public void setSDKImageOrigin(String imageOrigin) {
		Property property = getProperty(FIELD_SDK_IMAGE_ORIGIN);
		if(property  != null) {
			property.setValue(imageOrigin);
		} else {
			property = new Property();
			
			property.setName(FIELD_SDK_IMAGE_ORIGIN);
			property.setValue(imageOrigin);
			
			mProperties.add(property);
		}
	}
		
	public String getBuiltInExtensionServer() {
		return getValue(FIELD_BUILT_IN_EXTENSION_SERVER);
	}
	
	public String getExtensionServer() {
		return getValue(FIELD_EXTENSION_SERVER);
	}
	
	public void setExtensionServer(String extensionServer) {
		Property property = getProperty(FIELD_EXTENSION_SERVER);
		if(property != null) {
			property.setValue(extensionServer);
		} else {
			property = new Property();
			
			property.setName(FIELD_EXTENSION_SERVER);
			property.setValue(extensionServer);
			
			mProperties.add(property);
		}
	}
	
	public String getSDKWorkSpace() {
		return getValue(FIELD_SDK_WORKSPACE_PATH);
	}
	
	public void setSDKWorkSpace(String sdkWorkSpacePath) {
		Property property = getProperty(FIELD_SDK_WORKSPACE_PATH);
		if(property != null) {
			property.setValue(sdkWorkSpacePath);
		} else {
			property = new Property();
			property.setName(FIELD_SDK_WORKSPACE_PATH);
			property.setValue(sdkWorkSpacePath);
			
			mProperties.add(property);
		}
	}
	
	public String getSDKPath() {
		return getValue(FIELD_SDK_PATH);
	}
	
	public void setSDKPath(String sdkPath) {
		Property property = getProperty(FIELD_SDK_PATH);
		if(property != null) {
			property.setValue(sdkPath);
		} else {
			property = new Property();
			
			property.setName(FIELD_SDK_PATH);
			property.setValue(sdkPath);
			
			mProperties.add(property);
		}
	}
	
	/**
	 * Missing, empty, "null" or "true" in any letter case count as enabled; any other value, e.g.
	 * "no" or "0", disables auto update.
	 */
	public boolean isAutoUpdate() {
		String val = getValue(FIELD_AUTO_UPDATE);
		if (val == null || val.isEmpty() || val.equalsIgnoreCase("null")
				|| val.equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Stored as the literal strings "true" or "false", which isAutoUpdate reads back
	 * case-insensitively.
	 */
	public void setAutoUpdate(boolean val) {
		Property property = getProperty(FIELD_AUTO_UPDATE);
		if(property != null) {
			if (val == true) {
				property.setValue("true");
			} else {
				property.setValue("false");
			}
		} else {
			property = new Property();
			property.setName(FIELD_AUTO_UPDATE);
			if(val == true) {
				property.setValue("true");
			} else {
				property.setValue("false");
			}
			mProperties.add(property);
		}		
	}

	/**
	 * Linear search where the first match wins, so with a name duplicated in the file only the
	 * first entry is read or updated, while saveConfig still writes every entry; an entry whose
	 * getName returns null makes compareTo throw NullPointerException.
	 */
	private Property getProperty(String key) {
		int loop;
		
		if((mProperties == null) || (key == null)) {
			return null;
		}
		
		for(loop=0; loop<mProperties.size(); loop++) {
			if(key.compareTo(mProperties.get(loop).getName()) == 0) {
				return mProperties.get(loop);
			}
		}
		return null;
	}

	/**
	 * Absent fields read as an empty string, but a field set to null returns null, which callers
	 * such as Config.getSDKRepositories would then split.
	 */
	private String getValue(String key) {
		Property property = getProperty(key);
		if(property != null) {
			return property.getValue();
		}
		
		return "";
	}
	
	/**
	 * Returns the live list, not a copy, so changes made through it are saved by saveConfig.
	 */
	public ArrayList<Property> getProperties() {
		return mProperties;
	}
	
	public void setProperties(ArrayList<Property> properties) {
		this.mProperties = properties;
	}
	
	public void setManagerVersion(String version) {
		Property property = getProperty(FIELD_MANAGER_VERSION);
		if(property != null) {
			property.setValue(version);
		} else {
			property = new Property();
			
			property.setName(FIELD_MANAGER_VERSION);
			property.setValue(version);
			
			mProperties.add(property);
		}
	}
		
	public void setRepository(String repository) {
		Property property = getProperty(FIELD_REPOSITORY);
		if(property != null) {
			property.setValue(repository);
		} else {
			property = new Property();
			
			property.setName(FIELD_REPOSITORY);
			property.setValue(repository);
			
			mProperties.add(property);
		}
	}

	public void setDistribution(String distribution) {
		Property property = getProperty(FIELD_DISTRIBUTION);
		if(property != null) {
			property.setValue(distribution);
		} else {
			property = new Property();
			property.setName(FIELD_DISTRIBUTION);
			property.setValue(distribution);
			
			mProperties.add(property);
		}
	}
	
	public void setDistributionId(String distributionID) {
		Property property = getProperty(FIELD_DISTRIBUTION_ID);
		if(property != null) {
			property.setValue(distributionID);
		} else {
			property = new Property();
			property.setName(FIELD_DISTRIBUTION_ID);
			property.setValue(distributionID);
			
			mProperties.add(property);
		}
	}
	

	/**
	 * A null type is stored as the snapshot label, e.g. setServerType(null) writes "Server-Type:
	 * snapshot" on the next save.
	 */
	public void setServerType(Config.ServerType type) {
		String serverType = null;
		if (type == null) {
			serverType = Config.ServerType.SNAPSHOT.toString();
		} else {
			serverType = type.toString();
		}
		
		Property property = getProperty(FIELD_SERVER_TYPE);
		if(property != null) {
			property.setValue(serverType);
		} else {
			property = new Property();
			property.setName(FIELD_SERVER_TYPE);
			property.setValue(serverType);
			
			mProperties.add(property);
		}
	}
	
	public void saveConfig(String configFilePath) throws UMException {

		logger.trace("	Config save config start => " + configFilePath);
		if (configFilePath == null || configFilePath.equals("")) {
			logger.error("Invalid config file path");
			return ;
		}

		File configFile = new File(configFilePath);

		// Deleting before writing means a failure during the write leaves neither old nor new
		// content; a failed delete is only logged, and FileWriter then overwrites the file from
		// the start.
		if (configFile.exists()) {
			if (configFile.delete()) {
				logger.trace("	Success to delete configuration file ==> "
						+ configFile);
			} else {
				logger.error("Fail to delete configuration file ==> "
						+ configFile);
			}
		}

		// getParentFile is null for a bare file name, in which case no directories are created.
		File parentDir = configFile.getParentFile();
		if (parentDir != null && parentDir.exists() == false) {
			if (parentDir.mkdirs()) {
				logger.trace("	Success to create parent directory of configuration file ==> "
								+ parentDir);
			} else {
				logger.error("Fail to create parent directory of configuration file ==> "
								+ parentDir);
			}
		}
		
		try {
			// createNewFile returns false when the file already exists; that result is ignored
			// because FileWriter writes the file either way.
			configFile.createNewFile();
		} catch (IOException e1) {
			logger.error("Cannot create config file => " + configFilePath);
			throw new UMException(ErrorController.ErrorCode.FAILED_TO_SAVE_CONFIG_FILE);
		}
		
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(configFile));
			
			ArrayList<Property> repoProperties = getProperties();
			
			for (int i=0; i<repoProperties.size(); ++i) {
				writer.write(repoProperties.get(i).getName() 
						+ ": " 
						+ repoProperties.get(i).getValue() 
						+ "\n");
			}
			
			// A blank line closes the single section that load later reads back.
			writer.write("\n");
			
		} catch (IOException e) {
			logger.error("Cannot write config file");
			throw new UMException(ErrorController.ErrorCode.FAILED_TO_SAVE_CONFIG_FILE);
		} finally {
			// A failure on close is only logged, so a save whose final flush fails reports no
			// UMException.
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				logger.error("close fileoutput fail");
			}
		}
		
		logger.trace("	Config save config end");
	}
	
	/**
	 * The path given at construction, possibly null; saveConfig may be called with a different
	 * path.
	 */
	public String getConfigPath() {
		return mConfigFilePath;
	}
}
