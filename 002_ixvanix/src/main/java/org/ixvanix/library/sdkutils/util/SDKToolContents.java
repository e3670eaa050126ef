package org.ixvanix.library.sdkutils.util;

import org.ixvanix.library.sdkutils.util.commonstring.CommonString;

/**
 * This class contains the constants and information related to SDK tools.
 */
public class SDKToolContents {
    /**
     * The Constant executalbe File Name for Linux
     */
    private static final String TIZENSTUDIO_EXECUTALBE_FILE_NAME_FOR_LINUX = "TizenStudio.sh";

    /**
     * The Constant executalbe File Name for Windows
     */
    private static final String TIZENSTUDIO_EXECUTALBE_FILE_NAME_FOR_WINDOWS = "TizenStudio.exe";

    /**
     * The Constant executalbe File Name for mac
     */
    private static final String TIZENSTUDIO_EXECUTALBE_FILE_NAME_FOR_MAC = "TizenStudio.app";

    /**
     * The Constant executalbe file path of the Tizen Studio
     */
    public static final String TIZENSTUDIO_EXECUTABLE_PATH = getIDEBinaryPath();

    /**
    * The Constant PACKAGE_NAME for the executable file of the Tizen Studio
    */
    public static final String TIZENSTUDIO_PACKAGE_NAME = "base-ide-product";

    /**
     * The Constant executable File Name for Linux
     */
    private static final String PACKAGEMANAGER_EXECUTALBE_FILE_NAME_FOR_LINUX = "package-manager.bin";

    /**
     * The Constant executable File Name for Windows
     */
    private static final String PACKAGEMANAGER_EXECUTALBE_FILE_NAME_FOR_WINDOWS = "package-manager.exe";

    /**
     * The Constant executable Folder Name for Mac
     */
    private static final String PACKAGEMANAGER_EXECUTALBE_DIR_NAME_FOR_MAC = "package-manager.bin";

    /**
     * The Constant package-manager folder Name
     */
    private static final String PACKAGEMANAGER_DIRECTORY_NAME = "package-manager";

    /**
     * The Constant package-manager executable Path
     */
    public static final String PACKAGEMANAGER_EXECUTABLE_PATH = getPackageManagerBinaryPath();

    /**
     * The Constant executable File Name of package-manager
     */
    public static final String PACKAGEMANAGER_EXECUTABLE_NAME = getPackageManagerBinaryName();

    /**
     * The Constant executable File Name of package-manager CLI
     */
    public static final String PACKAGEMANAGER_CLI_EXECUTABLE_NAME = getPackageManagerCLIBinaryName();

    /**
     * The Constant Emulator Manager's executable File Name for Linux
     */
    private static final String EMULATORMANAGER_EXECUTALBE_FILE_NAME_FOR_LINUX = "emulator-manager";

    /**
     * The Constant Emulator Manager's executable File Name for Windows
     */
    private static final String EMULATORMANAGER_EXECUTALBE_FILE_NAME_FOR_WINDOWS = "emulator-manager.exe";

    /**
     * The Constant Emulator Manager's executable File Name for Mac
     */
    private static final String EMULATORMANAGER_EXECUTALBE_FILE_NAME_FOR_MAC = "emulator-manager.app";

    /**
     * The Constant executable file path of the Emulator Manager which is bundled with Tizen
     * Studio.
     */
    public static final String EMULATORMANAGER_EXECUTABLE_PATH = getEmulatorManagerBinaryPath();

    /**
    * The Constant executable file name of the Emulator Manager which is bundled with Tizen
    * Studio.
    */
    public static final String EMULATORMANAGER_EXECUTABLE_NAME = getEmulatorManagerBinaryName();

    /**
     * The Constant PACKAGE_NAME for the executable file of the Emulator Manager
     */
    public static final String EMULATORMANAGER_PACKAGE_NAME = "emulator-manager";

    /**
     * The Constant Dynamic Analyzer's executable File Name for Linux
     */
    private static final String DYNAMICANALYZER_EXECUTALBE_FILE_NAME_FOR_LINUX = "dynamic-analyzer";

    /**
     * The Constant Dynamic Analyzer's executable File Name for Windows
     */
    private static final String DYNAMICANALYZER_EXECUTALBE_FILE_NAME_FOR_WINDOWS = "dynamic-analyzer.exe";

    /**
     * The Constant Dynamic Analyzer's executable File Name for Mac
     */
    private static final String DYNAMICANALYZER_EXECUTALBE_FILE_NAME_FOR_MAC = "dynamic-analyzer.app";

    /**
     * The Constant executable file path of the Dynamic Analyzer which is bundled with Tizen
     * Studio.
     */
    public static final String DYNAMICANALYZER_EXECUTABLE_PATH = getDynamicAnalyzerBinaryPath();

    /**
    * The Constant PACKAGE_NAME for the executable file of the Dynamic Analyzer
    */
    public static final String DYNAMICANALYZER_PACKAGE_NAME = "dynamic-analyzer-product";

    /**
     * The Constant folder of the Certificate Manager's executable
     */
    public static final String CERTIFICATEMANAGER_EXECUTABLE_PATH = getToolDirectoryPath(CommonString.INNER_CERTIFICATEMANAGER_NAME);

    /**
     * The Constant executable file name of the Certificate Manager
     */
    public static final String CERTIFICATEMANAGER_EXECUTABLE_NAME = getToolBinaryName(CommonString.INNER_CERTIFICATEMANAGER_NAME);

    /**
     * The Constant folder of the Device Manager's executable
     */
    public static final String DEVICEMANAGER_EXECUTABLE_PATH = getToolDirectoryPath(CommonString.INNER_DEVICEMANAGER_NAME);

    /**
     * The Constant executable file name of the Device Manager
     */
    public static final String DEVICEMANAGER_EXECUTABLE_NAME = getToolBinaryName(CommonString.INNER_DEVICEMANAGER_NAME);

    /**
     * NotificationUI executable path
     */
    public static final String NOTIFICATION_UI_EXECUTABLE_PATH = getNotificationUIBinaryPath();

    /**
     * Gets the dynamic analyzer binary path.
     * @return the dynamic analyzer binary path
     */
    private static String getDynamicAnalyzerBinaryPath() {
        // Runs during class initialization, like every path getter here. The result is the install
        // root plus tools/dynamic-analyzer plus the platform's file name. For example, on Windows
        // it is <root>/tools/dynamic-analyzer/dynamic-analyzer.exe, joined by PathUtil.getPath.
        String path = PathUtil.getPath(
                        SDKInfoUtil.findSDKInstallPath(SDKToolContents.class),
                        "tools", "dynamic-analyzer");

        // A platform that is not Linux, Windows or macOS gets the Linux file name.
        if (PlatformUtil.isLinux())
            return  PathUtil.getPath(path, DYNAMICANALYZER_EXECUTALBE_FILE_NAME_FOR_LINUX);

        else if (PlatformUtil.isWindows())
            return  PathUtil.getPath(path, DYNAMICANALYZER_EXECUTALBE_FILE_NAME_FOR_WINDOWS);

        else if (PlatformUtil.isMacOS())
            return PathUtil.getPath(path, DYNAMICANALYZER_EXECUTALBE_FILE_NAME_FOR_MAC);

        else
            return PathUtil.getPath(path, DYNAMICANALYZER_EXECUTALBE_FILE_NAME_FOR_LINUX);
    }

    /**
     * Gets the folder of a tool kept in its own folder under tools, e.g. <root>/tools/device-manager.
     * @return the tool's folder
     */
    private static String getToolDirectoryPath(String toolName) {
        return PathUtil.getPath(SDKInfoUtil.findSDKInstallPath(SDKToolContents.class), "tools", toolName);
    }

    /**
     * Gets the platform's executable name of such a tool.
     * @return the tool's executable name
     */
    private static String getToolBinaryName(String toolName) {
        if (PlatformUtil.isWindows())
            return toolName + ".exe";

        else if (PlatformUtil.isMacOS())
            return toolName + ".app";

        else
            return toolName;
    }

    /**
     * Gets the package manager binary path.
     * @return the package manager binary path
     */
    private static String getPackageManagerBinaryPath() {
        // Returns the package-manager directory, not the executable. Callers combine it with
        // PACKAGEMANAGER_EXECUTABLE_NAME.
        return PathUtil.getPath(SDKInfoUtil
                .findSDKInstallPath(SDKToolContents.class), PACKAGEMANAGER_DIRECTORY_NAME);
    }
    
    /**
     * Gets the package manager CLI binary name
     * @return the package manager CLI binary name
     */
    private static String getPackageManagerCLIBinaryName() {
        // Holds the same text as CommonString.INNER_PACKAGEMANAGER_CLI_JAR_NAME, so the two must
        // be changed together.
        return "PackageManagerV2-cli.jar";
    }
    
    /**
     * Gets the package manager binary name
     * @return the package manager binary name
     */
    private static String getPackageManagerBinaryName() {

        // On macOS the name refers to a directory, and it has the same text as the Linux file
        // name. Unknown platforms fall back to the Linux name.
        if (PlatformUtil.isLinux())
            return PACKAGEMANAGER_EXECUTALBE_FILE_NAME_FOR_LINUX;

        else if (PlatformUtil.isWindows())
            return PACKAGEMANAGER_EXECUTALBE_FILE_NAME_FOR_WINDOWS;

        else if (PlatformUtil.isMacOS())
            return PACKAGEMANAGER_EXECUTALBE_DIR_NAME_FOR_MAC;

        else
            return PACKAGEMANAGER_EXECUTALBE_FILE_NAME_FOR_LINUX;
    }

    /**
     * Gets the NotificationUI binary path
     * 
     * @return the NotificationUI binary path
     */
    private static String getNotificationUIBinaryPath() {
        // Resolves to <root>/library/sdk-utils-ui.jar and uses the constants from the generated
        // CommonString.
        return PathUtil.getPath(SDKInfoUtil.findSDKInstallPath(SDKToolContents.class),
                CommonString.INNER_LIBRARY_DIRECTORY, CommonString.INNER_UPDATE_NOTIFIER_JAR);
    }

    /**
     * Gets the emulator manager binary name
     * @return the emulator manager binary name
     */
    private static String getEmulatorManagerBinaryName() {

        // Unknown platforms fall back to the Linux name, as the other getters do.
        if (PlatformUtil.isLinux())
            return EMULATORMANAGER_EXECUTALBE_FILE_NAME_FOR_LINUX;

        else if (PlatformUtil.isWindows())
            return EMULATORMANAGER_EXECUTALBE_FILE_NAME_FOR_WINDOWS;

        else if (PlatformUtil.isMacOS())
            return EMULATORMANAGER_EXECUTALBE_FILE_NAME_FOR_MAC;

        else
            return EMULATORMANAGER_EXECUTALBE_FILE_NAME_FOR_LINUX;
    }

    /**
     * Gets the emulator manager binary path.
     * @return the emulator manager binary path
     */
    private static String getEmulatorManagerBinaryPath() {
        // Returns the bin directory, not a file, so callers join it with
        // EMULATORMANAGER_EXECUTABLE_NAME. The platform is not checked here because the
        // per-platform part is only the name.
        return PathUtil.getPath(
                        SDKInfoUtil.findSDKInstallPath(SDKToolContents.class),
                        "tools", "emulator", "bin");
    }

    /**
     * Gets the IDE binary path.
     * @return the IDE binary path
     */
    private static String getIDEBinaryPath() {
        // This getter is called from a static field initializer. The name constants it reads are
        // compile-time String constants, which are inlined, so their declaration order does not
        // matter. If they were made non-constant, they would have to stay declared above the
        // public path fields or they would read as null. The install root is looked up once per
        // path field.
        String path = SDKInfoUtil.findSDKInstallPath(SDKToolContents.class);

        // On macOS the .app bundle sits directly under the install root with no "ide" folder.
        // Every other platform uses <root>/ide/<name>.
        if (PlatformUtil.isLinux())
            return PathUtil.getPath(path, "ide", TIZENSTUDIO_EXECUTALBE_FILE_NAME_FOR_LINUX);

        else if (PlatformUtil.isWindows())
            return PathUtil.getPath(path, "ide", TIZENSTUDIO_EXECUTALBE_FILE_NAME_FOR_WINDOWS);
        else if (PlatformUtil.isMacOS())
            return PathUtil.getPath(path, TIZENSTUDIO_EXECUTALBE_FILE_NAME_FOR_MAC);

        else
            return PathUtil.getPath(path, "ide", TIZENSTUDIO_EXECUTALBE_FILE_NAME_FOR_LINUX);
    }
}
