package org.ixvanix.manager.core;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.util.Log;

/**
 * Measures how long the manager runs: from its start, through the time its window was open, to its
 * end, written to the log when it ends.
 */
public class Performance {

	private static final Logger logger = Log.getLogger(Performance.class);

	private static long imStartTime = 0;
	private static long imEndTime = 0;
	private static String summary = "";

	private Performance() {
	}

	public static void setIMStartTime() {
		imStartTime = System.currentTimeMillis();
	}

	public static void setIMEndTime() {
		imEndTime = System.currentTimeMillis();
	}

	/** Notes the time run so far, when the window has closed. */
	public static void summarize() {
		summary = "Running time until the window closed: " + (System.currentTimeMillis() - imStartTime) + " ms";
	}

	public static void printToLogFile() {
		logger.info(summary);
		logger.info("Total running time: " + (imEndTime - imStartTime) + " ms");
	}
}
