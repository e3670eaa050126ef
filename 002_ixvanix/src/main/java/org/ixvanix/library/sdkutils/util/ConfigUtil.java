/*
 * Scans the manifest line by line as UTF-8 text of "name: value" pairs; a missing resource, a read
 * error or no matching line all give null.
 */
package org.ixvanix.library.sdkutils.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads the SDK-Utils package manifest, /pkginfo.manifest on the class path.
 */
public class ConfigUtil {
    private static final String PKGINFO_MANIFEST = "/pkginfo.manifest";
    private static final String VERSION_FIELD = "Version";

    /**
     * The value of the "Version: x.y.z" line, or null.
     */
    public static String getVersionFromPkgInfoManifest() {
        InputStream in = ConfigUtil.class.getResourceAsStream(PKGINFO_MANIFEST);
        if (in == null) {
            return null;
        }
        try (BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = br.readLine()) != null) {
                int index = line.indexOf(':');
                // index > 0 skips lines with no colon or one that starts with a colon; both sides
                // are trimmed and the first match wins, so " Version : 1.2 " gives "1.2".
                if (index > 0 && line.substring(0, index).trim().equals(VERSION_FIELD)) {
                    return line.substring(index + 1).trim();
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }
}
