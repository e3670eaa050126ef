package org.ixvanix.library.sdkutils.service;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.ixvanix.library.sdkutils.api.ISDKPackage.Extension;
import org.ixvanix.library.sdkutils.api.ISDKPackage.PlatformVersion;
import org.ixvanix.library.sdkutils.api.ISDKPackage.Profile;
import org.ixvanix.library.sdkutils.api.ISDKPackage.SearchPackageType;
import org.ixvanix.library.sdkutils.api.ISDKPackage.Type;
import org.ixvanix.library.sdkutils.api.impl.SDKPackage;
import org.ixvanix.library.sdkutils.api.impl.SDKPackageMap;
import org.ixvanix.library.sdkutils.packages.PackageManagerWrapper;

/**
 * The service class for handle getting the SDK package information and checking the package updates.
 */
public class PackageService {

    /**
     * One wrapper shared by every static call; it supplies the package info file path.
     */
    private static final PackageManagerWrapper packageManager = new PackageManagerWrapper();

    private PackageService() {

    }

    /**
     * Check whether any installed meta package has an update.
     *
     * @param useCache using cache
     * @return Is there any package to update
     */
    public static boolean isPackageUpdatable(boolean useCache) {
        // Only meta packages are considered, and the scan stops at the first installed one with an
        // update. An unreadable package list gives false.
        boolean isUpdatable = false;

        // Get all sdk packages
        Map<String, SDKPackage> sdkPkgMap = PackageService.getSDKPackageInfos(null, null, null, SearchPackageType.META_PKG, false, useCache);
        if (null != sdkPkgMap) {
            for (Map.Entry<String, SDKPackage> entry : sdkPkgMap.entrySet()) {
                SDKPackage pkg = entry.getValue();

                if (pkg.isInstalled() && pkg.isUpdateable()) {
                    isUpdatable = true;
                    break;
                }
            }
        }

        return isUpdatable;
    }

    /**
     * Get SDK package information from Cache file
     *
     * @param profile  SDK Package profile
     * @param version  SDK Package version
     * @param extName  Extension name
     * @param searchPkgType  include meta type or not
     * @param installedOnly  only installed or not
     * @param useCache  using cache
     * @return The SDK package information
     */
    public static Map<String, SDKPackage> getSDKPackageInfos(Profile profile, PlatformVersion version, String extName, SearchPackageType searchPkgType, boolean installedOnly, boolean useCache) {
        // A null profile, version, extName or searchPkgType means no filtering on that field.
        // Returns null when the file path is missing or the file can't be read, and an empty map
        // when nothing matches. The file is read and parsed again on every call.
        String filePath = packageManager.getSDKPackageInfoPath(useCache);
        if (null == filePath || filePath.isEmpty()) {
            System.out.println("[ERROR] [SDK-Utils] Cache file does not exist. (useCache: " + useCache + ")");
            return null;
        }

        Map<String, SDKPackage> resultSdkMap = null;

        // Get all sdk packages.
        Map<String, SDKPackage> sdkPkgMap = PackageService.getSDKPackageInfoFromFile(filePath);
        if (null != sdkPkgMap) {
            // TreeMap keeps the result sorted by package name.
            resultSdkMap = new TreeMap<String, SDKPackage>();
            for (Map.Entry<String, SDKPackage> entry : sdkPkgMap.entrySet()) {
                SDKPackage pkg = entry.getValue();

                // Filter
                if ((null != profile && !profile.equals(pkg.getProfile())) ||
                        (null != version && !version.equals(pkg.getPlatformVersion())) ||
                        (null != extName && !extName.equals(pkg.getExtName())) ||
                        (null != searchPkgType && !searchPkgType.equals(SearchPackageType.ALL) &&
                                (SearchPackageType.META_PKG.equals(searchPkgType) && !pkg.isMetaPkg())
                                || (SearchPackageType.REAL_PKG.equals(searchPkgType) && pkg.isMetaPkg())) ||
                        (installedOnly && !pkg.isInstalled())) {
                    // A package is dropped when any given filter differs. META_PKG keeps only meta
                    // packages, REAL_PKG only non-meta ones, and ALL or null keeps both.
                    continue;
                }

                resultSdkMap.put(pkg.getName(), pkg);
            }
        }

        return resultSdkMap;
    }

    /**
     * Get SDK package information by package name.
     *
     * @param packageName The package name which includes platform and types.
     * @param useCache    Using cache
     * @return The SDK package information.
     */
    public static Map<String, SDKPackage> getSDKPackageInfos(String packageName, boolean useCache) {
        // Exact lookup by package name, so the result holds at most one entry. Returns null, not
        // an empty map, when the name is null or absent or the file can't be read.
        String filePath = packageManager.getSDKPackageInfoPath(useCache);
        if (null == filePath || filePath.isEmpty()) {
            System.out.println("[ERROR] [SDK-Utils] Cache file does not exist. (useCache: " + useCache + ")");
            return null;
        }

        Map<String, SDKPackage> resultSdkMap = null;

        // Get all sdk packages.
        Map<String, SDKPackage> sdkPkgMap = PackageService.getSDKPackageInfoFromFile(filePath);
        if (null != sdkPkgMap && sdkPkgMap.containsKey(packageName)) {
            resultSdkMap = new TreeMap<String, SDKPackage>();
            SDKPackage sdkPkg = sdkPkgMap.get(packageName);
            resultSdkMap.put(sdkPkg.getName(), sdkPkg);
        }

        return resultSdkMap;
    }

    /**
     * Get all SDK package information from the cache file.
     *
     * @param inputPath cache file
     * @return Generated sdk package scenario information
     */
    private static Map<String, SDKPackage> getSDKPackageInfoFromFile(String inputPath) {
        // Returns null on any read or parse failure; errors are only printed.
        Map<String, SDKPackage> sdkInfo = null;

        if (null == inputPath || inputPath.isEmpty()) {
            return null;
        }

        // try-with-resources closes the stream on every path. The IOException subclasses are
        // caught before IOException itself, as Java requires.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inputPath), "UTF-8"))) {
            Gson gson = new Gson();
            // Gson returns null for an empty file. The NullPointerException that follows, like a
            // malformed-JSON error, is caught below as a RuntimeException.
            SDKPackageMap sdkPkgMap = gson.fromJson(br, SDKPackageMap.class);
            sdkInfo = sdkPkgMap.getSdkPackages();
            sdkInfo = generatePackageScenarioInfo(sdkInfo);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (RuntimeException re) {
            System.out.println("[ERROR] [SDK-Utils] " + re.getMessage());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }

        return sdkInfo;
    }

    /**
     * Generate each SDKPackage's profile, version and type
     *
     * @param pkgMaps All package list
     * @return Generated sdk package scenario information
     */
    private static Map<String, SDKPackage> generatePackageScenarioInfo(Map<String, SDKPackage> pkgMaps) {
        // Builds a new map keyed by each package's own name, skipping null packages and empty
        // names. The packages themselves are modified in place.
        Map<String, SDKPackage> sdkInfo = new HashMap<String, SDKPackage>();

        // Whole-string match of letters, a dash and a version of up to three dotted parts whose
        // last may be *. For example, 'mobile-4.0' and 'tv-*' match, but '4.0-foo' does not.
        String profile_version_regex = "[a-zA-Z]+\\-(?:(\\d+)\\.)?(?:(\\d+)\\.)?(\\*|\\d+)";
        String version_regex = "(?:(\\d+)\\.)?(?:(\\d+)\\.)?(\\*|\\d+)";

        for (Map.Entry<String, SDKPackage> entry : pkgMaps.entrySet()) {
            SDKPackage sdkPkg = entry.getValue();
            if (null == sdkPkg) {
                continue;
            }

            if (null == sdkPkg.getName() || sdkPkg.getName().isEmpty()) {
                continue;
            }

            String pkgName = sdkPkg.getName();
            String profile = null;
            String platformVersion = null;
            String type = null;

            // A. Handles when extPlatform is not null
            if (null != sdkPkg.getExtPlatform() && !sdkPkg.getExtPlatform().isEmpty()) {
                sdkPkg.setProfile(getProfileFromString(sdkPkg.getExtProfile()));
                sdkPkg.setPlatformVersion(getPlatformVersionFromString(sdkPkg.getExtPlatform()));
                sdkPkg.setType(getTypeFromString(sdkPkg.isMetaPkg(), sdkPkg.getExtDevelopEnv()));
                sdkPkg.setExtension(getExtensionFromString(sdkPkg.isMetaPkg(), sdkPkg.isExtension(), sdkPkg.getExtName()));

                sdkInfo.put(pkgName, sdkPkg);
                continue;
            }

            // Splits into at most three parts, so later dashes stay in the type:
            // 'mobile-4.0-native-cli' gives 'mobile', '4.0', 'native-cli'. A name without a dash
            // leaves all three null, giving COMMON profile and version and UNKNOWN type.
            String[] splitPkgName = pkgName.split("-", 3);
            // B. Handles when extPlatform is null
            if (splitPkgName.length >= 2) {
                String profile_version = splitPkgName[0] + "-" + splitPkgName[1];

                // If it has profile
                if (profile_version.matches(profile_version_regex)) {
                    profile = splitPkgName[0];
                    platformVersion = splitPkgName[1];
                    if (splitPkgName.length == 3) {
                        type = splitPkgName[2];
                    }
                } else if (splitPkgName[0].matches(version_regex)) {
                    platformVersion = splitPkgName[0];
                    type = pkgName.substring(platformVersion.length() + 1);
                } else {
                    // Neither form matched, so the whole name becomes the type; 'abc-def' is an
                    // example.
                    type = pkgName;
                }
            }

            sdkPkg.setProfile(getProfileFromString(profile));
            sdkPkg.setPlatformVersion(getPlatformVersionFromString(platformVersion));
            sdkPkg.setType(getTypeFromString(sdkPkg.isMetaPkg(), type));
            // On this path the type string also serves as the extension name.
            sdkPkg.setExtension(getExtensionFromString(sdkPkg.isMetaPkg(), sdkPkg.isExtension(), type));
            sdkInfo.put(pkgName, sdkPkg);
        }

        return sdkInfo;
    }

    /**
     * Get the profile enum from string type.
     *
     * @param profile The string type profile
     * @return The profile enum
     */
    private static Profile getProfileFromString(String profile) {
        // Case-insensitive match against each enum's toString. Null, empty or unmatched input
        // gives COMMON.
        Profile retProfile = Profile.COMMON;

        if (null != profile && !profile.isEmpty()) {
            if (Profile.MOBILE.toString().equalsIgnoreCase(profile)) {
                retProfile = Profile.MOBILE;
            } else if (Profile.WEARABLE.toString().equalsIgnoreCase(profile)) {
                retProfile = Profile.WEARABLE;
            } else if (Profile.TV.toString().equalsIgnoreCase(profile)) {
                retProfile = Profile.TV;
            }
        }

        return retProfile;
    }

    /**
     * Get the type enum from string type.
     *
     * @param isMetaPkg  is Meta package or not
     * @param type      The string type
     * @return The type enum
     */
    private static Type getTypeFromString(boolean isMetaPkg, String type) {
        // Non-meta packages are always UNKNOWN. Patterns use find(), a partial match, so when
        // several could match, the first in this order wins.
        if (isMetaPkg && null != type && !type.isEmpty()) {
            if (Type.NATIVE_CLI.getPattern().matcher(type).find()) {
                return Type.NATIVE_CLI;
            } else if (Type.NATIVE_IDE.getPattern().matcher(type).find()) {
                return Type.NATIVE_IDE;
            } else if (Type.WEB_CLI.getPattern().matcher(type).find()) {
                return Type.WEB_CLI;
            } else if (Type.WEB_IDE.getPattern().matcher(type).find()) {
                return Type.WEB_IDE;
            } else if (Type.EMULATOR.getPattern().matcher(type).find()) {
                return Type.EMULATOR;
            } else if (Type.TAU.getPattern().matcher(type).find()) {
                return Type.TAU;
            }
        }

        return Type.UNKNOWN;
    }


    /**
     * Get the extension enum from string type.
     *
     * @param isMetaPkg  is Meta package or not
     * @param isExtension  is extension package or not
     * @param extName   Extension name
     * @return Extension enum
     */
    private static Extension getExtensionFromString(boolean isMetaPkg, boolean isExtension, String extName) {
        // Non-extension packages are NONE whatever the name. An extension with an empty or
        // unmatched name is UNKNOWN, and the first find() match in this order wins.
        if (!isExtension) {
            return Extension.NONE;
        } else if (null != extName && !extName.isEmpty()) {
            if (Extension.STV.getPattern().matcher(extName).find()) {
                return Extension.STV;
            } else if (Extension.SCERT.getPattern().matcher(extName).find()) {
                return Extension.SCERT;
            } else if (Extension.SWEARABLE.getPattern().matcher(extName).find()) {
                return Extension.SWEARABLE;
            }
        }

        return Extension.UNKNOWN;
    }

    /**
     * Get the tizen platform version enum from string type.
     *
     * @param platformVersion platform Version
     * @return tizen platform version enum
     */
    private static PlatformVersion getPlatformVersionFromString(String platformVersion) {
        // Case-insensitive match against each enum's toString. Empty or unlisted input gives
        // COMMON, so unlisted versions are not told apart.
        PlatformVersion retPlatformVersion = PlatformVersion.COMMON;

        if (null != platformVersion && !platformVersion.isEmpty()) {
            if (PlatformVersion.V2_3.toString().equalsIgnoreCase(platformVersion)) {
                retPlatformVersion = PlatformVersion.V2_3;
            } else if (PlatformVersion.V2_3_1.toString().equalsIgnoreCase(platformVersion)) {
                retPlatformVersion = PlatformVersion.V2_3_1;
            } else if (PlatformVersion.V2_3_2.toString().equalsIgnoreCase(platformVersion)) {
                retPlatformVersion = PlatformVersion.V2_3_2;
            } else if (PlatformVersion.V2_4.toString().equalsIgnoreCase(platformVersion)) {
                retPlatformVersion = PlatformVersion.V2_4;
            } else if (PlatformVersion.V3_0.toString().equalsIgnoreCase(platformVersion)) {
                retPlatformVersion = PlatformVersion.V3_0;
            } else if (PlatformVersion.V4_0.toString().equalsIgnoreCase(platformVersion)) {
                retPlatformVersion = PlatformVersion.V4_0;
            } else if (PlatformVersion.V5_0.toString().equalsIgnoreCase(platformVersion)) {
                retPlatformVersion = PlatformVersion.V5_0;
            } else if (PlatformVersion.V5_5.toString().equalsIgnoreCase(platformVersion)) {
                retPlatformVersion = PlatformVersion.V5_5;
            } else if (PlatformVersion.V6_0.toString().equalsIgnoreCase(platformVersion)) {
                retPlatformVersion = PlatformVersion.V6_0;
            }
        }

        return retPlatformVersion;
    }
}
