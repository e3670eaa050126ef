/*
 * Finds the sdk.info key=value file in the parent of the canonical executable directory, reads the
 * SDK install and data paths from it into static fields, and can write those fields back out. init
 * has to succeed before the getters and isExistKeystoreDirectory return anything but empty values.
 * save writes whatever the static fields hold at that moment, which is empty strings if init never
 * ran. Every read goes through loadSdkInfoFile, which rejects a file that lacks either key.
 */
package org.ixvanix.manager.core.config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.manager.util.ResourceUtil;

/**
 * This class handle sdk.info file (sdk.info)
*/
public class SDKInfo {
    private static final Logger logger = Log.getLogger(SDKInfo.class);
    /**
     * Resolved next to the manager's directory rather than inside it. For example, an executable
     * directory of /opt/sdk/manager gives /opt/sdk/sdk.info.
     */
    public static final String SDK_INFORMATION_FILE_NAME = "sdk.info";

    /**
     * Both keys are written by writePaths and required by loadSdkInfoFile, so the two methods must
     * agree on these exact spellings.
     */
    private static final String INSTALLED_PATH_KEY = "TIZEN_SDK_INSTALLED_PATH";
    private static final String SDK_DATA_PATH_KEY = "TIZEN_SDK_DATA_PATH";

    /**
     * Matched case-insensitively against direct children of the data path, so a directory named
     * "KeyStore" also counts.
     */
    public static final String KEYSTORE = "keystore";

    /**
     * Both paths start empty and are set only by init; writePaths writes them as they are.
     */
    private static String sdkDataPath = "";
    private static String installedPath = "";

    /**
     * Resolves the sdk.info location, parses it, and stores both values as absolute paths. A
     * missing file is reported as CANNOT_FIND_INSTALLED_SDK, before any parsing.
     */
    public static void init() throws UMException {
        String executableDir = null;

        executableDir = PathUtil.getExecutableDir();

        String executablePath = null;
        try {
            // The canonical form resolves "." , ".." and links, so getParent below yields the real
            // enclosing directory.
            executablePath = new File(executableDir).getCanonicalPath();
        } catch (IOException e) {
            logger.throwing(e);
            throw new UMException(ErrorController.ErrorCode.EXECUTABLE_PATH_INVALID, e);
        }
        logger.trace("Executable path => " + executablePath);

        File managerDir = new File(executablePath);
        String sdkInfoPath = PathUtil.get(managerDir.getParent(),
                SDK_INFORMATION_FILE_NAME);
        File sdkInfoFile = new File(sdkInfoPath);

        if (sdkInfoFile.exists()) {
            HashMap<String, String> result = loadSdkInfoFile(sdkInfoPath);
            // loadSdkInfoFile has already ensured that both keys are present, so new File never
            // gets null here. A relative value is made absolute against the process's working
            // directory.
            SDKInfo.installedPath = new File(result.get(INSTALLED_PATH_KEY)).getAbsolutePath();
            SDKInfo.sdkDataPath = new File(result.get(SDK_DATA_PATH_KEY)).getAbsolutePath();
        } else {
            throw new UMException(ErrorController.ErrorCode.CANNOT_FIND_INSTALLED_SDK);
        }
    }

    /**
     * With no file present it writes one. With a file present it rewrites it only when overwrite
     * is true, and otherwise leaves the file untouched.
     */
    public static void save(boolean overwrite) throws UMException {
        String executableDir = null;

        executableDir = PathUtil.getExecutableDir();

        String executablePath = null;
        try {
            executablePath = new File(executableDir).getCanonicalPath();
        } catch (IOException e) {
            logger.throwing(e);
            throw new UMException(ErrorController.ErrorCode.EXECUTABLE_PATH_INVALID, executableDir);
        }
        logger.trace("Executable path(Canonical) => " + executablePath);

        File managerDir = new File(executablePath);
        String sdkInfoPath = PathUtil.get(managerDir.getParent(),
                SDK_INFORMATION_FILE_NAME);
        File sdkInfoFile = new File(sdkInfoPath);

        if (!sdkInfoFile.exists()) {
            writePaths(sdkInfoFile);
        } else {
            if (overwrite) {
                // The result of delete is not checked; writePaths then opens the same path for
                // writing.
                sdkInfoFile.delete();
                writePaths(sdkInfoFile);
            }
        }
    }

    /**
     * Writes two lines in the KEY=value form that loadSdkInfoFile parses, each ended by the
     * platform line separator, creating missing parent directories first.
     */
    private static void writePaths(File sdkInfoFile) throws UMException {
        BufferedWriter fw = null;
        try {
            sdkInfoFile.getParentFile().mkdirs();

            // make sdk.info file
            String NEW_LINE = System.getProperty("line.separator");
            // OutputStreamWriter without a charset argument uses the platform default encoding.
            // The reader opens the file the same way.
            fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(sdkInfoFile)));
            fw.write(String.format("%s=%s", INSTALLED_PATH_KEY, installedPath));
            fw.write(NEW_LINE);
            fw.write(String.format("%s=%s", SDK_DATA_PATH_KEY, sdkDataPath));
            fw.write(NEW_LINE);
        } catch (IOException e) {
            logger.throwing(e);
            throw new UMException(ErrorController.ErrorCode.FAILED_TO_CREATE_CONFIG_FILE, sdkInfoFile
                    .getAbsolutePath());
        } finally {
            // BufferedWriter holds the text until it is flushed or closed, so the lines reach the
            // file only through this close.
            ResourceUtil.closeObjectSilently(fw);
        }
    }

    public static String getSdkDataPath() {
        return sdkDataPath;
    }

    public static String getInstalledPath() {
        return installedPath;
    }

    /**
     * Returns the raw trimmed value, not an absolute path. It still fails when the data-path key
     * is absent, because loadSdkInfoFile checks both keys.
     */
    public static String readInstallPathFromSdkInfo(String path) throws UMException {
        HashMap<String, String> map = loadSdkInfoFile(path);
        return map.get(INSTALLED_PATH_KEY);
    }

    /**
     * Splits each line at its first '=' and trims both sides. Lines without '=' are skipped, and a
     * repeated key keeps its last value. For example, "A = x=y" gives key "A" and value "x=y". A
     * line like "KEY=" yields an empty string, which passes the null checks below.
     */
    private static HashMap<String, String> loadSdkInfoFile(String path) throws UMException {
        HashMap<String, String> result = new HashMap<String, String>();

        File file = new File(path);
        if (!file.exists()) {
            throw new UMException(ErrorController.ErrorCode.FAILTED_TO_LOAD_SDK_INFO_FILE,
                    "The 'sdk.info' file not found! " + path);
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String readLine;
            logger.info("Reading sdk.info...");
            while ((readLine = br.readLine()) != null) {
                logger.info("\t" + readLine);
                int startChar = readLine.indexOf("=");
                if (startChar >= 0) {
                    String key = readLine.substring(0, startChar).trim();
                    String value = readLine.substring(startChar + 1).trim();
                    result.put(key, value);
                }
            }
        } catch (IOException e) {
            logger.throwing(e);
            throw new UMException(ErrorController.ErrorCode.FAILTED_TO_LOAD_SDK_INFO_FILE, e);
        } finally {
            ResourceUtil.closeObjectSilently(br);
        }

        // Validation happens only after the whole file is read; the installed-path key is checked
        // first, so its error wins when both keys are missing.
        if (result.get(INSTALLED_PATH_KEY) == null) {
            throw new UMException(ErrorController.ErrorCode.FAILTED_TO_LOAD_SDK_INFO_FILE, "No '"
                    + INSTALLED_PATH_KEY + "'");
        } else if (result.get(SDK_DATA_PATH_KEY) == null) {
            throw new UMException(ErrorController.ErrorCode.FAILTED_TO_LOAD_SDK_INFO_FILE, "No '"
                    + SDK_DATA_PATH_KEY + "'");
        }

        return result;
    }

    /**
     * Returns true only when the data path is non-empty, names an existing directory, and that
     * directory directly contains a subdirectory named keystore in any letter case.
     */
    public static boolean isExistKeystoreDirectory() {
        boolean isRemain = false;
        String dataPath = getSdkDataPath();
        if ((dataPath != null) && (dataPath.length() > 0)) {
            File dataDir = new File(dataPath);
            if (dataDir.isDirectory() && dataDir.exists()) {
                File[] listFiles = dataDir.listFiles();
                if (listFiles != null && listFiles.length > 0) {
                    for (File file : listFiles) {
                        if (file.isDirectory() && file.getName().toLowerCase().equals(KEYSTORE)) {
                            return true;
                        }
                    }
                }
            }
        }
        return isRemain;
    }
}
