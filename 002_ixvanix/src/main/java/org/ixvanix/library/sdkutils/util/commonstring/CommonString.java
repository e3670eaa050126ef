package org.ixvanix.library.sdkutils.util.commonstring;

/**
 * This class contains Strings which commonly used in SDK-UTILS source code.
 */
public class CommonString {
    /**
     * The Constant SDK-UTILS(FOR LINUX)
     */
    public static final String INNER_SDK_UTILS_SH = "sdk-utils.sh";

    /**
     * The Constant A message file encoding
     */
    public static final String INNER_MSU_CHARACTER_SET_UTF8 = "UTF-8";

    /**
     * The Constant Prefix of Log file
     */
    public static final String INNER_UI_LOG_FILE_HEAD = "sdk-utils_ui_";

    /**
     * The Constant System property name of ui log file
     */
    public static final String INNER_UI_LOG4J_SYSTEM_PROPERTY_NAME = "sdkUtilsUiLogFileName";

    /**
     * The Constant Prefix of Log file directory
     */
    public static final String INNER_LOG_FILE_DIRECTORY = "sdk-utils-log";

    /**
     * The Constant Prefix of sdk-utils Log file
     */
    public static final String INNER_SDKUTILS_LOG_FILE_HEAD = "sdk-utils_";

    /**
     * The Constant System property name of log file
     */
    public static final String INNER_SDKUTILS_LOG4J_SYSTEM_PROPERTY_NAME = "sdkUtilsLogFileName";

    /**
     * The Constant Sdk Info's Name
     */
    public static final String INNER_SDK_INFO_FILE_NAME = "sdk.info";

    /**
     * The Constant Sdk Info's Installation Path Key
     */
    public static final String INNER_SDK_INFO_INSTALL_PATH_KEY = "TIZEN_SDK_INSTALLED_PATH";

    /**
     * The Constant Sdk Info's Data Path Key
     */
    public static final String INNER_SDK_INFO_DATA_PATH_KEY = "TIZEN_SDK_DATA_PATH";

    /**
    * The Constant package-manager folder name
    */
    public static final String INNER_PACKAGEMANAGER_DIRECTORY = "package-manager";
    
    /**
    * The Constant package-manager config folder name
    */
    public static final String INNER_PACKAGEMANAGER_CONFIG_DIRECTORY = ".package-manager";

    /**
    * The Constant executable name of package-manager
    */
    public static final String INNER_PACKAGEMANAGER_NAME = "package-manager";
    
    /**
    * The Constant executable name of package-manager CLI
    */
    public static final String INNER_PACKAGEMANAGER_CLI_JAR_NAME = "PackageManagerV2-cli.jar";

    /**
    * The Constant executable name of emulator-manager
    */
    public static final String INNER_EMULATORMANAGER_NAME = "emulator-manager";

    /**
    * The Constant executable name of dynamic-analyzer
    */
    public static final String INNER_DYNAMICANALYZER_NAME = "dynamic-analyzer";
    
    /**
     * The Constant Dynamic Analyzer's package name
     */
    public static final String INNER_DYNAMICANALYZER_PACKAGE_NAME = "dynamic-analyzer-product";
    
    /**
     * The Constant name of IDE
     */
    public static final String INNER_IDE_NAME = "IDE";
    
    /**
     * The Constant IDE's package name
     */
    public static final String INNER_IDE_PACKAGE_NAME = "base-ide-product";
    
    /**
     * The Constant executable name of TizenStudio
     */
    public static final String INNER_TIZENSTUDIO_NAME = "TizenStudio";
    
    /**
     * The Constant library folder name
     */
    public static final String INNER_LIBRARY_DIRECTORY = "library";

    /**
     * The Constant Mac SWT Thread Option
     */
    public static final String INNER_MAC_FIRST_THREAD_OPTION = "-XstartOnFirstThread";

    /**
     * The executable jar file name of the SDK-Utils UI which sends a notification message through an
     * OS alarm
     */
    public static final String INNER_UPDATE_NOTIFIER_JAR = "sdk-utils-ui.jar";

    /**
     * The Constant installed package list file name
     */
    public static final String INNER_INSTALLED_PACKAGE_LIST = "installedpackage.list";
    /**
     * The Constant repository packages info file name
     */
    public static final String INNER_REPOSITORY_INFO = "repository.info";

    /**
     * The SDK-Utils information file name
     */
    public static final String INNER_SDKUTILS_INFO = "sdk-utils.info";

    /**
     * The Constant sdkutils platforms dir
     */
    public static final String INNER_SDKUTILS_PLATFORMS_DIRECOTRY = "platforms";

    /**
     * The version of SDK-Utils
     */
    public static final String INNER_SDKUTILS_VERSION = "0.1.17";
    
    //notification ui
    public static final String OUTPUT_ALARM_TITLE = "Tizen SDK Update Available.";
    /**
     * Running CSV2StringFile rewrites this whole file from CommonString.csv, and
     * INNER_SDKUTILS_VERSION is taken from the package manifest. Changes made only here do not
     * survive a regeneration, and the generator writes no Javadoc.
     */
    public static final String OUTPUT_ALARM_CONTENT = "Click here to review updates and install them.";
    
    //ALERT
    public static final String OUTPUT_ALERT_NO_MATCHING_PACKAGE_FOUND = "No matching package found";
    public static final String OUTPUT_ALERT_NO_MATCHING_SDK_TOOL_FOUND = "No matching sdk tool found";
    public static final String OUTPUT_ALERT_NO_RESULTS_THAT_MATCH = "There are no results that match your search";

    //ERROR
    public static final String OUTPUT_EXCEPTION_ERROR = "Error";
    
    //EXCEPTION
    public static final String OUTPUT_EXCEPTION_COMMAND_NOT_FOUND = "Command not found";
    /**
     * These exception texts start in lowercase with no subject, so they need the option or action
     * name in front of them to form a sentence.
     */
    public static final String OUTPUT_EXCEPTION_DEFAULT_OPTION_NOT_DEFINED = "must be defined for action";
    /**
     * This text needs the option name after it.
     */
    public static final String OUTPUT_EXCEPTION_OPTION_VALUE_NOT_DEFINED = "Missing argument for";
    public static final String OUTPUT_EXCEPTION_UNRECOGNIZED_OPTION = "is not valid option for action";
    /**
     * These are shown to users as full sentences, unlike the fragments above.
     */
    public static final String OUTPUT_EXCEPTION_FILENOTFOUND_SDK_INFO = "The sdk-utils can't find sdk.info to access Tizen SDK. Please check whether the Tizen SDK is installed.";
    public static final String OUTPUT_EXCEPTION_FILENOTFOUND_PM = "The sdk-utils can't find package-manager. Please check whether the Tizen SDK is installed.";

    /**
     * Keys of the stored popup settings, each paired with a DEFAULT_ value below.
     */
    public static final String CONFIG_POPUP_DURATION_LIMIT = "PopupDurationLimit";
    public static final String CONFIG_DO_NOT_SHOW_AGAIN = "DoNotShowAgain";
    public static final String CONFIG_LAST_POPUP_DATE = "LastPopupDate";
    
    /**
     * Defaults are stored as strings and must be parsed by whoever reads them.
     */
    public static final String DEFAULT_POPUP_DURATION_LIMIT = "1";
    public static final String DEFAULT_DO_NOT_SHOW_AGAIN = "false";
    /**
     * The value is in milliseconds by name, so 7000 means 7 seconds.
     */
    public static final String DEFAULT_UI_DISPLAY_TIME_MS = "7000";
}
