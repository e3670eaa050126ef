/*
 * Parses the command-line arguments into public static switches that the rest of the program reads
 * after start-up. loadCmdArgs walks the arguments once, in order. An option that needs a value
 * consumes the next argument, and the path option writes to Config instead of to this class. Flags
 * are only ever set to true here and never reset.
 */
package org.ixvanix.packagemanager.ui;

import java.util.Arrays;
import java.util.Iterator;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.Tools;

public class UIMainOptions {
	private static final Logger logger = Log.getLogger(UIMainOptions.class);

	public static boolean noJavaVersionCheck = false;
	public static boolean noDuplicateCheck = false;
	public static boolean noMBCSCheck = false;
	public static boolean automaticInstallation = false;
	public static Tools.ToolType callerTool = null;

	/* Main arguments */
	public static String packages = "";

	/**
	 * Example: {"-noMBCSCheck", "--caller-tool", "t", "abc"} sets noMBCSCheck, sets callerTool
	 * from "t", and appends "abc" to packages. A trailing "-path" with no value stops parsing with
	 * an exception.
	 */
	public static void loadCmdArgs(String[] args) throws UMException {

		Iterator<String> iter = Arrays.asList(args).iterator();
		while (iter.hasNext()) {

			String arg = iter.next();
			logger.trace("\t" + arg + " option is specified");

			if (arg.equals("-path")) {
				if (iter.hasNext()) {
					Config.executablePath = iter.next();
					logger.trace("\tinput path : " + Config.executablePath);

				} else {
					// The cause tells a missing path apart from other start-up failures. Flags
					// already parsed stay set.
					throw new UMException(ErrorController.ErrorCode.INITIALIZING_FAILED,
							new UMException(ErrorController.ErrorCode.EXECUTABLE_PATH_REQUIRED));
				}

			} else if (arg.equals("-noJavaVersionCheck")) {
				noJavaVersionCheck = true;
			} else if (arg.equals("-noDuplicateCheck")) {
				noDuplicateCheck = true;
			} else if (arg.equals("-noMBCSCheck")) {
				noMBCSCheck = true;
			} else if (arg.equals("--automatic-installation")) {
				automaticInstallation = true;
			} else if (arg.equals("--caller-tool")) {
				if (iter.hasNext()) {
					String callerToolName = iter.next();
					// A name that getSdkTool does not match leaves callerTool null without an
					// error; only the trace log records it.
					callerTool = Tools.ToolType.getSdkTool(callerToolName);

					if (callerTool != null)
						logger.trace("\tcaller tool name is: " + callerTool.toString());
					else
						logger.trace("\tcaller tool name is: NULL");

				} else {
					// Unlike -path, this throws INITIALIZING_FAILED with no nested cause.
					throw new UMException(ErrorController.ErrorCode.INITIALIZING_FAILED);
				}
			} else {
				// Each unrecognised argument is appended to packages as it stands and also logged
				// as unsupported. Repeated calls keep adding to the same string.
				packages += arg;
				logger.error("InstallManager do not support '" + arg + "' option");
			}
		}
	}
}
