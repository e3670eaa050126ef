package org.ixvanix.manager.core;

import org.ixvanix.manager.util.PlatformUtil;

/**
 * Names shared by the manager and its windows.
 */
public class ManagerConstants {
	/**
	 * File-name prefix of a downloaded manager package (package "package-manager").
	 */
	public static final String MANAGER_BINARY_NAME = "package-manager";

	/**
	 * Script that an SDK patch archive holds at its root.
	 */
	public static final String SDK_PATCH_SCRIPT = PlatformUtil.isWindows() ? "patch.bat" : "patch.sh";
}
