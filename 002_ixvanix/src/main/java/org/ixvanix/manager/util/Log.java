package org.ixvanix.manager.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Gives each class its log4j logger. Where the log goes is set by log4j2.xml.
 */
public class Log {

	private Log() {
	}

	public static Logger getLogger(Class<?> clazz) {
		return LogManager.getLogger(clazz);
	}
}
