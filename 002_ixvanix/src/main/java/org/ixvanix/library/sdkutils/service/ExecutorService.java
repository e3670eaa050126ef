/*
 * Launches SDK tools as child processes that it never waits on, and reports whether the launch
 * happened. execute first rejects a null tool. For tools tied to an SDK package, it then asks
 * PackageService whether that package is installed. It next requires a non-empty SDK install path
 * before building a platform-specific command line, appending user arguments and starting it.
 * SUCCESS therefore only means start() did not throw. getSDKToolPath gives a tool's path without
 * launching anything.
 */
package org.ixvanix.library.sdkutils.service;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.ixvanix.library.sdkutils.api.ISDKUtils;
import org.ixvanix.library.sdkutils.api.impl.SDKPackage;
import org.ixvanix.library.sdkutils.util.PathUtil;
import org.ixvanix.library.sdkutils.util.PlatformUtil;
import org.ixvanix.library.sdkutils.util.SDKInfoUtil;
import org.ixvanix.library.sdkutils.util.SDKToolContents;

public class ExecutorService {

    private ExecutorService() {}

    /**
     * Tizen Studio, Dynamic Analyzer and the notification popup map to one stored path each. The
     * package and emulator managers join a folder with an executable name.
     */
    public static String getSDKToolPath(ISDKUtils.SdkTool type) {
        String path = null;
        switch (type) {
        case TIZEN_STUDIO:
            path = SDKToolContents.TIZENSTUDIO_EXECUTABLE_PATH;
            break;
        case PACKAGE_MANAGER:
            path = PathUtil.getPath(SDKToolContents.PACKAGEMANAGER_EXECUTABLE_PATH, SDKToolContents.PACKAGEMANAGER_EXECUTABLE_NAME);
            break;
        case EMULATOR_MANAGER:
            path = PathUtil.getPath(SDKToolContents.EMULATORMANAGER_EXECUTABLE_PATH, SDKToolContents.EMULATORMANAGER_EXECUTABLE_NAME);
            break;
        case DYNAMIC_ANALYZER:
            path = SDKToolContents.DYNAMICANALYZER_EXECUTABLE_PATH;
            break;
        case NOTIFICATION_POPUP:
            path = SDKToolContents.NOTIFICATION_UI_EXECUTABLE_PATH;
            break;
        }
        return path;
    }

    public static ISDKUtils.ExecuteResult execute(ISDKUtils.SdkTool type, String args) {
        if (type == null) {
            return ISDKUtils.ExecuteResult.FAIL;
        }

        if (!checkPackageInstallation(type)) {
            return ISDKUtils.ExecuteResult.NOT_INSTALLED;
        }

        String sdkInstalledPath = SDKInfoUtil.findSDKInstallPath(ExecutorService.class);
        if (sdkInstalledPath != null && !sdkInstalledPath.isEmpty()) {
            ISDKUtils.ExecuteResult result = ISDKUtils.ExecuteResult.FAIL;
            String exePath = null;
            ProcessBuilder process = null;

            switch (type) {
            case TIZEN_STUDIO:
                if (PlatformUtil.isWindows()) {
                    // Windows runs the target through cmd /c and macOS through open; other
                    // platforms execute the path directly.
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
                } else {
                    process = new ProcessBuilder(exePath);
                }
                break;
            case EMULATOR_MANAGER:
                if (PlatformUtil.isWindows()) {
                    // On Windows the emulator manager is started by name, with its own folder as
                    // the working directory, unlike the other tools, which are given full paths.
                    process = new ProcessBuilder("cmd", "/c", SDKToolContents.EMULATORMANAGER_EXECUTABLE_NAME);
                    process.directory(new File(SDKToolContents.EMULATORMANAGER_EXECUTABLE_PATH));
                } else if (PlatformUtil.isMacOS()){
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
            case NOTIFICATION_POPUP:
                if (PlatformUtil.isWindows()) {
                    process = new ProcessBuilder("cmd", "/c", "java", "-jar", SDKToolContents.NOTIFICATION_UI_EXECUTABLE_PATH);
                } else {
                    process = new ProcessBuilder("java", "-jar", SDKToolContents.NOTIFICATION_UI_EXECUTABLE_PATH);
                }
                break;
            }

            try {
                if (process != null) {
                    // Arguments are trimmed and split on runs of whitespace, so " -a  b " becomes
                    // -a and b. When the command starts with open, --args is inserted first so
                    // that open hands the remaining arguments to the launched application instead
                    // of reading them itself.
                    if (args != null && !args.trim().isEmpty()) {
                        // The list returned by command() is the builder's own, so adding to it
                        // changes what start() runs.
                        List<String> command = process.command();
                        if ("open".equals(command.get(0))) {
                            command.add("--args");
                        }
                        command.addAll(Arrays.asList(args.trim().split("\\s+")));
                    }
                    // The child's output and error streams go to this JVM's console rather than to
                    // pipes, so nothing here needs to drain them.
                    process.redirectOutput(ProcessBuilder.Redirect.INHERIT);
                    process.redirectError(ProcessBuilder.Redirect.INHERIT);
                    process.start();
                    result = ISDKUtils.ExecuteResult.SUCCESS;
                }
            } catch (IOException e) {
                // A failed start keeps result at FAIL.
                e.printStackTrace();
            }

            return result;
        }
        // Reached when no SDK install path is found, even though the package check above has
        // already passed.
        return ISDKUtils.ExecuteResult.FAIL;
    }

    /**
     * Only Tizen Studio, Emulator Manager and Dynamic Analyzer map to a package name; every other
     * tool skips the lookup and counts as installed. For a mapped tool, the lookup must return an
     * entry under that same name whose isInstalled() is true.
     */
    private static boolean checkPackageInstallation(ISDKUtils.SdkTool tool) {
        boolean result = true;
        String pkgName = null;
        switch (tool) {
            case TIZEN_STUDIO:
                pkgName = "base-ide-product";
                break;
            case EMULATOR_MANAGER:
                pkgName = "emulator-manager";
                break;
            case DYNAMIC_ANALYZER:
                pkgName = "dynamic-analyzer-product";
                break;
            default:
                break;
        }

        if (pkgName != null) {
            Map<String, SDKPackage> pkgMap = PackageService.getSDKPackageInfos(pkgName, true);
            SDKPackage pkg = pkgMap.get(pkgName);
            if (pkg != null && pkg.isInstalled()) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }
}
