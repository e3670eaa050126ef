/*
 * Reads os.name once, lowercased, when the class loads, and tests its prefix; "Mac OS X", for
 * example, makes only isMacOS true.
 */
package org.ixvanix.library.sdkutils.util;

/**
 * Tells the operating system from the os.name property.
 */
public class PlatformUtil {
    private static final String OS_NAME = System.getProperty("os.name").toLowerCase();

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    public static boolean isMacOS() {
        return OS_NAME.startsWith("mac");
    }

    public static boolean isLinux() {
        return OS_NAME.startsWith("linux");
    }
}
