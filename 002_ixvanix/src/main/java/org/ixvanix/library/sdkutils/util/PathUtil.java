package org.ixvanix.library.sdkutils.util;

import java.io.File;

import org.ixvanix.library.sdkutils.util.commonstring.CommonString;

/**
 * Path helpers for SDK-Utils.
 */
public class PathUtil {

    /**
     * Joins the parts with the platform's separator, e.g. ("a", "b") gives "a/b" on Unix.
     */
    public static String getPath(String... paths) {
        return String.join(File.separator, paths);
    }

    /**
     * The package manager's configuration folder: .package-manager in the user's home, or in
     * %APPDATA% on Windows.
     */
    public static String getUpdateManagerConfigHome() {
        if (PlatformUtil.isWindows()) {
            return getPath(System.getenv("APPDATA"), CommonString.INNER_PACKAGEMANAGER_CONFIG_DIRECTORY);
        }
        return getPath(System.getProperty("user.home"), CommonString.INNER_PACKAGEMANAGER_CONFIG_DIRECTORY);
    }
}
