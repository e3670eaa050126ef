/*
 * Launches SDK tools as separate processes and reports a tool's executable path when that path
 * exists on disk. execute checks, in order, that the tool type is non-null, that the tool's
 * package is installed (checkPackageInstallation, which reads package data through
 * PackageService), and that an SDK install path is found. Only then does it build a
 * platform-specific command, append the caller's arguments and start the process. getSDKToolPath
 * resolves paths from the same SDKToolContents constants as execute but launches nothing.
 */
package org.ixvanix.library.sdkutils.service;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.ixvanix.library.sdkutils.api.ISDKUtils;
import org.ixvanix.library.sdkutils.api.ISDKUtils.ExecuteResult;
import org.ixvanix.library.sdkutils.api.ISDKUtils.SdkTool;
import org.ixvanix.library.sdkutils.api.impl.SDKPackage;
import org.ixvanix.library.sdkutils.api.impl.SDKUtils;
import org.ixvanix.library.sdkutils.util.PathUtil;
import org.ixvanix.library.sdkutils.util.PlatformUtil;
import org.ixvanix.library.sdkutils.util.SDKInfoUtil;
import org.ixvanix.library.sdkutils.util.SDKToolContents;

/**
 * The class for execute Tizen SDK tool utility
 */
public class ExecutorService {

    /**
     * All members are static, so the class is never instantiated.
     */
    private ExecutorService() {
    }

    /**
     * Get SDK tool path. If null or empty or not exist, it returns null.
     *
     * @param type The sdk tool type
     * @return The sdk tool path
     */
    public static String getSDKToolPath(ISDKUtils.SdkTool type) {
        // Stays null for any tool type the switch does not handle, and the method then returns
        // null. A null type fails earlier, because a switch on a null enum throws
        // NullPointerException.
        String path = null;

        // 1. Extracts path
        switch (type) {
            case TIZEN_STUDIO:
                path = SDKToolContents.TIZENSTUDIO_EXECUTABLE_PATH;
                break;

            // This tool's path is built from a directory constant and a file name joined by
            // PathUtil.getPath, while cases like TIZEN_STUDIO use a single full-path constant.
            case PACKAGE_MANAGER:
                path = PathUtil.getPath(SDKToolContents.PACKAGEMANAGER_EXECUTABLE_PATH, SDKToolContents.PACKAGEMANAGER_EXECUTABLE_NAME);
                break;

            case EMULATOR_MANAGER:
                path = PathUtil.getPath(SDKToolContents.EMULATORMANAGER_EXECUTABLE_PATH, SDKToolContents.EMULATORMANAGER_EXECUTABLE_NAME);
                break;

            case DYNAMIC_ANALYZER:
                path = SDKToolContents.DYNAMICANALYZER_EXECUTABLE_PATH;
                break;

            case CERTIFICATE_MANAGER:
                path = PathUtil.getPath(SDKToolContents.CERTIFICATEMANAGER_EXECUTABLE_PATH, SDKToolContents.CERTIFICATEMANAGER_EXECUTABLE_NAME);
                break;

            case DEVICE_MANAGER:
                path = PathUtil.getPath(SDKToolContents.DEVICEMANAGER_EXECUTABLE_PATH, SDKToolContents.DEVICEMANAGER_EXECUTABLE_NAME);
                break;

            case NOTIFICATION_POPUP:
                path = SDKToolContents.NOTIFICATION_UI_EXECUTABLE_PATH;
                break;
        }

        // 2. Check SDK path
        if (null != path) {
            // An empty path is treated like an unknown tool and yields null.
            if (path.isEmpty() || path.length() == 0) {
                path = null;
            } else {
                // The result is a path only if something exists there. Any exception from the
                // check, such as a SecurityException from exists(), is printed and also gives
                // null.
                try {
                    File file = new File(path);
                    if (!file.exists()) {
                        path = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    path = null;
                }
            }
        }

        return path;
    }

    /**
     * Run SDK tool utility.
     *
     * @param type The sdk tool type
     * @param args The arguments
     * @return The result of running SDK tool utility
     */
    public static ExecuteResult execute(SdkTool type, String args) {
        // Checked first because the later switch statements would throw NullPointerException on a
        // null enum.
        if (null == type) {
            return ExecuteResult.FAIL;
        }
        // Check package installation
        if (!checkPackageInstallation(type)) {
            // NOT_INSTALLED lets callers tell a missing package apart from a general FAIL.
            return ISDKUtils.ExecuteResult.NOT_INSTALLED;
        }


        // Get Tizen Studio installed path.
        String sdkInstalledPath = SDKInfoUtil.findSDKInstallPath(ExecutorService.class);
        // If no SDK install path is found, the method returns FAIL before building any command.
        if (null == sdkInstalledPath || sdkInstalledPath.isEmpty()) {
            return ISDKUtils.ExecuteResult.FAIL;
        }

        // Stays FAIL unless start() returns normally.
        ExecuteResult result = ExecuteResult.FAIL;
        String exePath = null;

        // Initialize process builder.
        ProcessBuilder process = null;
        // Each case picks the launch form by platform: on Windows the command is wrapped in "cmd
        // /c", on macOS it goes through "open", and elsewhere the executable runs directly.
        switch (type) {
            case TIZEN_STUDIO:
                if (PlatformUtil.isWindows()) {
                    process = new ProcessBuilder("cmd", "/c", SDKToolContents.TIZENSTUDIO_EXECUTABLE_PATH);
                } else if (PlatformUtil.isMacOS()) {
                    process = new ProcessBuilder("open", SDKToolContents.TIZENSTUDIO_EXECUTABLE_PATH);
                } else {
                    process = new ProcessBuilder(SDKToolContents.TIZENSTUDIO_EXECUTABLE_PATH);
                }
                break;

            case PACKAGE_MANAGER:
                exePath = PathUtil.getPath(SDKToolContents.PACKAGEMANAGER_EXECUTABLE_PATH, SDKToolContents.PACKAGEMANAGER_EXECUTABLE_NAME);

                if (PlatformUtil.isWindows()) {
                    process = new ProcessBuilder("cmd", "/c", exePath);
                } else if (PlatformUtil.isMacOS()) {
                    process = new ProcessBuilder("open", exePath);
                } else {
                    process = new ProcessBuilder(exePath);
                }
                break;

            case EMULATOR_MANAGER:
                if (PlatformUtil.isWindows()) {
                    // Only the executable name goes to cmd, and the working directory is set to
                    // the tool's folder so cmd can find that name there. macOS and other platforms
                    // use the full joined path instead.
                    process = new ProcessBuilder("cmd", "/c", SDKToolContents.EMULATORMANAGER_EXECUTABLE_NAME);
                    process.directory(new File(SDKToolContents.EMULATORMANAGER_EXECUTABLE_PATH));
                } else if (PlatformUtil.isMacOS()) {
                    process = new ProcessBuilder("open", PathUtil.getPath(SDKToolContents.EMULATORMANAGER_EXECUTABLE_PATH, SDKToolContents.EMULATORMANAGER_EXECUTABLE_NAME));
                } else {
                    process = new ProcessBuilder(PathUtil.getPath(SDKToolContents.EMULATORMANAGER_EXECUTABLE_PATH, SDKToolContents.EMULATORMANAGER_EXECUTABLE_NAME));
                }
                break;

            case DYNAMIC_ANALYZER:
                if (PlatformUtil.isWindows()) {
                    process = new ProcessBuilder("cmd", "/c", SDKToolContents.DYNAMICANALYZER_EXECUTABLE_PATH);
                } else if (PlatformUtil.isMacOS()) {
                    process = new ProcessBuilder("open", SDKToolContents.DYNAMICANALYZER_EXECUTABLE_PATH);
                } else {
                    process = new ProcessBuilder(SDKToolContents.DYNAMICANALYZER_EXECUTABLE_PATH);
                }
                break;

            case CERTIFICATE_MANAGER:
                if (PlatformUtil.isWindows()) {
                    process = new ProcessBuilder("cmd", "/c", SDKToolContents.CERTIFICATEMANAGER_EXECUTABLE_NAME);
                    process.directory(new File(SDKToolContents.CERTIFICATEMANAGER_EXECUTABLE_PATH));
                } else if (PlatformUtil.isMacOS()) {
                    process = new ProcessBuilder("open", PathUtil.getPath(SDKToolContents.CERTIFICATEMANAGER_EXECUTABLE_PATH, SDKToolContents.CERTIFICATEMANAGER_EXECUTABLE_NAME));
                } else {
                    process = new ProcessBuilder(PathUtil.getPath(SDKToolContents.CERTIFICATEMANAGER_EXECUTABLE_PATH, SDKToolContents.CERTIFICATEMANAGER_EXECUTABLE_NAME));
                }
                break;

            case DEVICE_MANAGER:
                if (PlatformUtil.isWindows()) {
                    process = new ProcessBuilder("cmd", "/c", SDKToolContents.DEVICEMANAGER_EXECUTABLE_NAME);
                    process.directory(new File(SDKToolContents.DEVICEMANAGER_EXECUTABLE_PATH));
                } else if (PlatformUtil.isMacOS()) {
                    process = new ProcessBuilder("open", PathUtil.getPath(SDKToolContents.DEVICEMANAGER_EXECUTABLE_PATH, SDKToolContents.DEVICEMANAGER_EXECUTABLE_NAME));
                } else {
                    process = new ProcessBuilder(PathUtil.getPath(SDKToolContents.DEVICEMANAGER_EXECUTABLE_PATH, SDKToolContents.DEVICEMANAGER_EXECUTABLE_NAME));
                }
                break;

            case NOTIFICATION_POPUP:
                // Runs the notification UI as a jar on the Java runtime reported by SDKUtils.
                // There is no macOS branch, so macOS uses the direct java command, not "open".
                String javaPath = SDKUtils.getInstance().getJavaPath();
                if (PlatformUtil.isWindows()) {
                    process = new ProcessBuilder("cmd", "/c", javaPath, "-jar", SDKToolContents.NOTIFICATION_UI_EXECUTABLE_PATH);
                } else {
                    process = new ProcessBuilder(javaPath, "-jar", SDKToolContents.NOTIFICATION_UI_EXECUTABLE_PATH);
                }
                break;
        }

        // Start process
        try {
            // Null here means the switch did not handle the type, so nothing starts and FAIL is
            // returned.
            if (null != process) {
                // The arguments follow the tool; open hands them on after --args.
                if (null != args && !args.trim().isEmpty()) {
                    List<String> command = process.command();
                    // Example: on macOS with args "  -a   b ", the command [open, path] becomes
                    // [open, path, --args, -a, b]. Splitting on whitespace also breaks a quoted
                    // argument that contains spaces into several parts.
                    if ("open".equals(command.get(0))) {
                        command.add("--args");
                    }
                    command.addAll(Arrays.asList(args.trim().split("\\s+")));
                }
                // start() does not wait for the tool. SUCCESS means it was launched, not that it
                // ran or exited cleanly, and its I/O goes to this process's own streams.
                process.inheritIO();
                process.start();
                result = ExecuteResult.SUCCESS;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Check if the associated package is installed.
     *
     * @param sdkToolType SDKTool enumeration
     * @return True if the associated package is installed.
     */
    private static boolean checkPackageInstallation(SdkTool sdkToolType) {
        // Starts true, so tool types with no package name below (PACKAGE_MANAGER,
        // NOTIFICATION_POPUP) always count as installed.
        boolean result = true;
        String pkgName = null;

        switch (sdkToolType) {
            case TIZEN_STUDIO:
                pkgName = "base-ide-product";
                break;

            case EMULATOR_MANAGER:
                pkgName = "emulator-manager";
                break;

            case DYNAMIC_ANALYZER:
                pkgName = "dynamic-analyzer-product";
                break;

            case CERTIFICATE_MANAGER:
                pkgName = "certificate-manager-product";
                break;

            case DEVICE_MANAGER:
                pkgName = "device-manager-product";
                break;
        }

        if (null != pkgName) {
            // Looks up the exact package name with the cache enabled. The map is null when no
            // package info file path is available or when the name is absent from the file.
            Map<String, SDKPackage> pkgMap = PackageService.getSDKPackageInfos(pkgName, true);
            if (null != pkgMap) {
                SDKPackage pkg = pkgMap.get(pkgName);
                // The package must be both present in the map and marked installed. A missing
                // entry or an uninstalled package gives false.
                if (null != pkg && pkg.isInstalled()) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }

        return result;
    }
}
