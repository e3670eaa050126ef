/*
 * Parses the command-line arguments into static state read by UIMain: "-path" stores the next
 * argument in Config.executablePath, two flags turn off the Java version and duplicate-instance
 * checks, and any other argument is logged and ignored.
 */
package org.ixvanix.packagemanager.ui;

import java.util.Arrays;
import java.util.Iterator;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.Log;

public class UIMainOptions {

	private static final Logger logger = Log.getLogger(UIMainOptions.class);
	/**
	 * Both flags default to false and, being static, stay set once an argument enables them.
	 */
	public static boolean noJavaVersionCheck = false;
	public static boolean noDuplicateCheck = false;



	public static void loadCmdArgs(String[] args) throws UMException {

		Iterator<String> iter = Arrays.asList(args).iterator();

		while (iter.hasNext()) {
			String arg = iter.next();

			logger.trace("\t" + arg + " option is specified");

			// "-path" consumes the next argument whatever it is, so "-path -noDuplicateCheck"
			// stores that flag text as the path; a trailing "-path" with no value throws
			// INITIALIZING_FAILED.
			if (arg.equals("-path")) {
				if (iter.hasNext()) {
					Config.executablePath = iter.next();
					logger.trace("\tinput path : " + Config.executablePath);
				} else {
					throw new UMException(ErrorController.ErrorCode.INITIALIZING_FAILED, new UMException(ErrorController.ErrorCode.EXECUTABLE_PATH_REQUIRED));
				}

			} else if (arg.equals("-noJavaVersionCheck")) {
				noJavaVersionCheck = true;
			} else if (arg.equals("-noDuplicateCheck")) {
				noDuplicateCheck = true;
			} else {
				logger.error("InstallManager do not support '" + arg + "' option");
			}
		}
	}
}
