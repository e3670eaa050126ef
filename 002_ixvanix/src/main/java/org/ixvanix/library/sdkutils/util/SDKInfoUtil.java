package org.ixvanix.library.sdkutils.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.ixvanix.library.sdkutils.util.commonstring.CommonString;

/**
 * Finds the SDK that holds the SDK-Utils code and reads its sdk.info.
 */
public class SDKInfoUtil {

    /**
     * The nearest folder above the code of the given class (its jar or class folder) that holds
     * sdk.info, e.g. <SDK> for <SDK>/library/sdk-utils.jar. Null when there is none.
     */
    public static String findSDKInstallPath(Class<?> clazz) {
        try {
            File dir = new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI());
            while (dir != null && !new File(dir, CommonString.INNER_SDK_INFO_FILE_NAME).isFile()) {
                dir = dir.getParentFile();
            }
            return (dir == null) ? null : dir.getAbsolutePath();
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * The name of the SDK's package-info cache folder: the lowercase MD5 hex of the installed
     * path in sdk.info, made absolute, the same digest the package manager names it by. Null when
     * sdk.info has no installed path.
     */
    public static String getDigestFromSDKInstallPath(Class<?> clazz) {
        String installedPath = getValue(PathUtil.getPath(findSDKInstallPath(clazz),
                CommonString.INNER_SDK_INFO_FILE_NAME), CommonString.INNER_SDK_INFO_INSTALL_PATH_KEY);
        if (installedPath == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(new File(installedPath).getAbsolutePath().getBytes());
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * The value of a key in a "KEY=VALUE" file such as sdk.info, split at the first '=' and
     * trimmed. Null when the file or the key is missing.
     */
    public static String getValue(String filePath, String key) {
        try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
            String line;
            while ((line = br.readLine()) != null) {
                int index = line.indexOf('=');
                if (index > 0 && line.substring(0, index).trim().equals(key)) {
                    return line.substring(index + 1).trim();
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }
}
