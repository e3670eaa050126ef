package org.ixvanix.library.sdkutils.api.impl;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.ixvanix.library.sdkutils.api.ISDKPackage;
import org.ixvanix.library.sdkutils.api.ISDKUtils;
import org.ixvanix.library.sdkutils.service.ExecutorService;
import org.ixvanix.library.sdkutils.service.PackageService;
import org.ixvanix.library.sdkutils.util.PathUtil;
import org.ixvanix.library.sdkutils.util.SDKInfoUtil;
import org.ixvanix.library.sdkutils.util.commonstring.CommonString;

/**
 * Entry point of the SDK-Utils library for the SDK this code is installed in.
 */
public class SDKUtils implements ISDKUtils {
    private static SDKUtils instance = null;

    private SDKUtils() {
    }

    public static SDKUtils getInstance() {
        if (instance == null) {
            instance = new SDKUtils();
        }
        return instance;
    }

    /**
     * The installed path written in sdk.info, or null.
     */
    public String getInstalledSDKPath() {
        return getSDKInfoValue(CommonString.INNER_SDK_INFO_INSTALL_PATH_KEY);
    }

    /**
     * The data path written in sdk.info, or null.
     */
    public String getInstalledSDKDataPath() {
        return getSDKInfoValue(CommonString.INNER_SDK_INFO_DATA_PATH_KEY);
    }

    /**
     * The version written in sdk.version, or null.
     */
    public String getSDKVersion() {
        return SDKInfoUtil.getValue(PathUtil.getPath(SDKInfoUtil.findSDKInstallPath(SDKUtils.class),
                CommonString.INNER_SDK_VERSION_FILE_NAME), CommonString.INNER_SDK_VERSION_KEY);
    }

    /**
     * The java of the JDK named in sdk.info, or of the running one when sdk.info names none.
     */
    public String getJavaPath() {
        String jdkPath = getSDKInfoValue(CommonString.INNER_JDK_PATH_KEY);
        if (jdkPath == null) {
            jdkPath = System.getProperty("java.home");
        }
        return PathUtil.getPath(jdkPath, "bin", "java");
    }

    /**
     * Reads Auto-Update of repository.info as the package manager does: absent, empty, "null" or
     * "true" in any case mean on.
     */
    public boolean isAutoUpdate() {
        String value = null;
        try {
            for (String line : Files.readAllLines(getRepositoryInfoPath())) {
                if (isAutoUpdateLine(line)) {
                    value = line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (IOException e) {
            // no file, no value
        }
        return value == null || value.isEmpty() || value.equalsIgnoreCase("null")
                || value.equalsIgnoreCase("true");
    }

    /**
     * Writes Auto-Update into repository.info, replacing its line or adding one at the end of the
     * first section. False when the file can't be read or written.
     */
    public boolean setAutoUpdate(boolean isAutoUpdate) {
        String field = CommonString.INNER_AUTO_UPDATE_FIELD_NAME + ": " + isAutoUpdate;
        try {
            Path path = getRepositoryInfoPath();
            List<String> lines = Files.readAllLines(path);
            int index = 0;
            while (index < lines.size() && !lines.get(index).trim().isEmpty()
                    && !isAutoUpdateLine(lines.get(index))) {
                index++;
            }
            if (index < lines.size() && isAutoUpdateLine(lines.get(index))) {
                lines.set(index, field);
            } else {
                lines.add(index, field);
            }
            Files.write(path, lines);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isUpdatable(boolean useCache) {
        return PackageService.isPackageUpdatable(useCache);
    }

    /**
     * The package of this name, or null when it is not found.
     */
    public Map<String, ISDKPackage> getPackages(String pkgName, boolean useCache) {
        return toPackageMap(PackageService.getSDKPackageInfos(pkgName, useCache));
    }

    /**
     * The packages that pass every given filter (null filters pass all), or null when the
     * package information can't be read.
     */
    public Map<String, ISDKPackage> getPackages(ISDKPackage.Profile profile, ISDKPackage.PlatformVersion version,
            String extName, ISDKPackage.SearchPackageType searchPkgType, boolean installedOnly, boolean useCache) {
        return toPackageMap(PackageService.getSDKPackageInfos(profile, version, extName, searchPkgType,
                installedOnly, useCache));
    }

    public ExecuteResult executeSDKTools(SdkTool tool) {
        return ExecutorService.execute(tool, null);
    }

    private static Map<String, ISDKPackage> toPackageMap(Map<String, SDKPackage> pkgMap) {
        return (pkgMap == null) ? null : new TreeMap<String, ISDKPackage>(pkgMap);
    }

    private static String getSDKInfoValue(String key) {
        return SDKInfoUtil.getValue(PathUtil.getPath(SDKInfoUtil.findSDKInstallPath(SDKUtils.class),
                CommonString.INNER_SDK_INFO_FILE_NAME), key);
    }

    private Path getRepositoryInfoPath() {
        return Paths.get(PathUtil.getPath(getInstalledSDKPath(), CommonString.INNER_INFO_DIRECTORY,
                CommonString.INNER_REPOSITORY_INFO));
    }

    private static boolean isAutoUpdateLine(String line) {
        int index = line.indexOf(':');
        return index > 0 && line.substring(0, index).trim().equals(CommonString.INNER_AUTO_UPDATE_FIELD_NAME);
    }
}
