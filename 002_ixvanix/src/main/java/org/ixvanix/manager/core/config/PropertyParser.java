package org.ixvanix.manager.core.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.model.Property;
import org.ixvanix.manager.core.model.PropertySection;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.ResourceUtil;

/**
 * Reads files of "Name: value" lines grouped in sections, as ConfigFile writes them. One or more
 * blank lines end a section. A line is split at its first ':' and both sides are trimmed, so a
 * value may hold ':' as in URLs. Lines without ':' are skipped.
 */
public class PropertyParser {

	private static final Logger logger = Log.getLogger(PropertyParser.class);

	public List<PropertySection> readFromFile(String filePath) throws UMException {
		return readFromFile(new File(filePath));
	}

	/**
	 * A file with no properties gives an empty list. A file that cannot be read throws
	 * FAILED_TO_LOAD_CONFIG_FILE.
	 */
	public List<PropertySection> readFromFile(File file) throws UMException {
		List<PropertySection> sections = new ArrayList<PropertySection>();
		PropertySection section = new PropertySection();

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
					StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty()) {
					if (!section.getProperties().isEmpty()) {
						sections.add(section);
						section = new PropertySection();
					}
					continue;
				}

				int index = line.indexOf(':');
				if (index < 0) {
					continue;
				}
				Property property = new Property();
				property.setName(line.substring(0, index).trim());
				property.setValue(line.substring(index + 1).trim());
				section.getProperties().add(property);
			}
		} catch (IOException e) {
			logger.error("Cannot read the property file => " + file.getAbsolutePath());
			throw new UMException(ErrorController.ErrorCode.FAILED_TO_LOAD_CONFIG_FILE,
					file.getAbsolutePath(), e);
		} finally {
			ResourceUtil.closeObjectSilently(reader);
		}

		if (!section.getProperties().isEmpty()) {
			sections.add(section);
		}
		return sections;
	}
}
