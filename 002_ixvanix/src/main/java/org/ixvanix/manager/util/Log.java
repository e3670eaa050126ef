package org.ixvanix.manager.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Gives each class its log4j logger. Where the log goes is set by log4j2.xml.
 */
public class Log {

	private static final Logger logger = LogManager.getLogger("PackageManager");

	private Log() {
	}

	/** Starts the log of a run with the time and the Java in use. */
	public static void open() {
		logger.info("");
		logger.info("Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")");
	}

	/** A line that stands out, e.g. "======== Package Manager start ========". */
	public static void logTitle(String title) {
		logger.info("======== " + title + " ========");
	}

	public static void logInfo(String message) {
		logger.info(message);
	}

	public static Logger getLogger(Class<?> clazz) {
		return LogManager.getLogger(clazz);
	}
}
