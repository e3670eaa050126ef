package org.ixvanix.manager.core.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.manager.util.ResourceUtil;

/**
 * The image.info of an SDK image, extracted into the image's cache directory. It holds
 * "key=value" lines, split at the first '=' as in sdk.info, for example
 * "origin=http://server/repo", "distribution=unstable" and "distribution_id=1a2b3c".
 */
public class ImageInformation {

	private static final Logger logger = Log.getLogger(ImageInformation.class);

	private static final String IMAGE_INFO_FILE_NAME = "image.info";
	private static final String KEY_ORIGIN = "origin";
	private static final String KEY_DISTRIBUTION = "distribution";
	private static final String KEY_DISTRIBUTION_ID = "distribution_id";

	private String imageDirectory = null;
	private HashMap<String, String> values = new HashMap<String, String>();

	/**
	 * Holds no values until an image directory is given.
	 */
	public ImageInformation() {
	}

	/**
	 * @param imageDirectory the directory holding the extracted image.info
	 */
	public ImageInformation(String imageDirectory) {
		this.imageDirectory = imageDirectory;
	}

	/**
	 * Reads image.info from the image directory. A missing or unreadable file is only logged and
	 * leaves the values empty.
	 */
	public void loadImageInfo() {
		values.clear();
		if (imageDirectory == null) {
			return;
		}

		File infoFile = new File(PathUtil.get(imageDirectory, IMAGE_INFO_FILE_NAME));
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(infoFile),
					StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				int index = line.indexOf("=");
				if (index >= 0) {
					values.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
				}
			}
		} catch (IOException e) {
			logger.error("Cannot read the image information => " + infoFile.getAbsolutePath());
			logger.throwing(e);
		} finally {
			ResourceUtil.closeObjectSilently(reader);
		}
	}

	/**
	 * Returns "" for a key that image.info does not hold.
	 */
	public String getValue(String key) {
		String value = values.get(key);
		if (value == null) {
			return "";
		}
		return value;
	}

	public String getSDKImageOrigin() {
		return getValue(KEY_ORIGIN);
	}

	public String getSDKImageDistribution() {
		return getValue(KEY_DISTRIBUTION);
	}

	public String getSDKImageDistributionID() {
		return getValue(KEY_DISTRIBUTION_ID);
	}

	/**
	 * The value kept as Image-Origin in repository.info: the server the image was made from.
	 */
	public String getSDKImageInfo() {
		return getSDKImageOrigin();
	}
}
