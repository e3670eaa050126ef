package org.ixvanix.manager.util;

/**
 * Tells the host platform. CURRENT_PLATFORM is 1 for 32-bit Linux, 4 for 64-bit Linux, 8 for
 * 32-bit Windows, 16 for 64-bit Windows, 64 for macOS and 0 for any other system.
 */
public class PlatformUtil {

	private static final String OS_NAME = System.getProperty("os.name", "");

	public static final int CURRENT_PLATFORM = getCurrentPlatform();

	private PlatformUtil() {
	}

	public static boolean isLinux() {
		return OS_NAME.startsWith("Linux");
	}

	public static boolean isWindows() {
		return OS_NAME.startsWith("Windows");
	}

	public static boolean isMacOS() {
		return OS_NAME.startsWith("Mac");
	}

	/** E.g. "Linux 6.1.0 (amd64)". */
	public static String getPlatformInfo() {
		return OS_NAME + " " + System.getProperty("os.version", "") + " (" + System.getProperty("os.arch", "") + ")";
	}

	/**
	 * The JVM's data model decides 32 or 64 bits.
	 */
	private static int getCurrentPlatform() {
		boolean is32 = "32".equals(System.getProperty("sun.arch.data.model"));
		if (isLinux()) {
			return is32 ? 1 : 4;
		} else if (isWindows()) {
			return is32 ? 8 : 16;
		} else if (isMacOS()) {
			return 64;
		}
		return 0;
	}
}
