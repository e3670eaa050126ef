package org.ixvanix.manager.util;

import org.apache.logging.log4j.Logger;
import org.ixvanix.library.sdkutils.api.ISDKUtils.ExecuteResult;
import org.ixvanix.library.sdkutils.api.ISDKUtils.SdkTool;
import org.ixvanix.library.sdkutils.service.ExecutorService;
import org.ixvanix.manager.core.ContentProvider;

/**
 * Starts the SDK's tools, as SDK-Utils does.
 */
public class Tools {

	private static final Logger logger = Log.getLogger(Tools.class);

	/** The SDK tools, by their command line names, e.g. "emulator-manager". */
	public enum ToolType {
		TIZEN_STUDIO, PACKAGE_MANAGER, EMULATOR_MANAGER, DYNAMIC_ANALYZER, CERTIFICATE_MANAGER, DEVICE_MANAGER,
		NOTIFICATION_POPUP;

		/** Null when no tool has the name. */
		public static ToolType getSdkTool(String name) {
			SdkTool tool = SdkTool.getSdkTool(name);
			return (tool == null) ? null : valueOf(tool.name());
		}
	}

	private Tools() {
	}

	/** Starts the tool without waiting for it; false when it is not installed or cannot start. */
	public static boolean runTizenTools(ContentProvider contentProvider, ToolType type) {
		ExecuteResult result = ExecutorService.execute(SdkTool.valueOf(type.name()), null);
		logger.info("Starting " + type + " => " + result);
		return result == ExecuteResult.SUCCESS;
	}
}
