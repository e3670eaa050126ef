/*
 * Holds the string constants shared across the utilities: file and directory names, lookup keys,
 * tool names, user-facing messages, and configuration names with their defaults. All are public
 * static final String fields with no behaviour. CSV2StringFile.main deletes and rewrites a file at
 * this path from CommonString.csv, so an edit made only here is lost on the next run.
 */
package org.ixvanix.library.sdkutils.util.commonstring;

/**
 * Only static fields; with no constructor declared, Java supplies a public no-argument one.
 */
public class CommonString {

	// constants

	public static final String					INNER_SDK_UTILS_SH 						= "sdk-utils.sh";

	/**
	 * A charset name in the form the JDK accepts, e.g. for Charset.forName or the
	 * PrintWriter(String, String) constructor.
	 */
	public static final String					INNER_MSU_CHARACTER_SET_UTF8			= "UTF-8";
	/**
	 * Both log heads end with an underscore, and the UI head "sdk-utils_ui_" begins with the
	 * general head "sdk-utils_", so a prefix match on the general head also matches UI log names.
	 */
	public static final String 					INNER_UI_LOG_FILE_HEAD 					= "sdk-utils_ui_";
	public static final String 					INNER_UI_LOG4J_SYSTEM_PROPERTY_NAME 	= "sdkUtilsUiLogFileName";
	public static final String 					INNER_LOG_FILE_DIRECTORY 				= "sdk-utils-log";
	public static final String 					INNER_SDKUTILS_LOG_FILE_HEAD			= "sdk-utils_";
	public static final String 					INNER_SDKUTILS_LOG4J_SYSTEM_PROPERTY_NAME = "sdkUtilsLogFileName";
	
	public static final String					INNER_SDK_INFO_FILE_NAME				= "sdk.info";
	public static final String					INNER_SDK_INFO_INSTALL_PATH_KEY			= "TIZEN_SDK_INSTALLED_PATH";
	public static final String					INNER_SDK_INFO_DATA_PATH_KEY			= "TIZEN_SDK_DATA_PATH";
	
	public static final String					INNER_JDK_PATH_KEY						= "JDK_PATH";
	
	public static final String					INNER_PACKAGEMANAGER_DIRECTORY = "package-manager";
	/**
	 * The config directory differs from INNER_PACKAGEMANAGER_DIRECTORY only by its leading dot,
	 * which hides it on Unix-like systems, as with INNER_INFO_DIRECTORY.
	 */
	public static final String					INNER_PACKAGEMANAGER_CONFIG_DIRECTORY = ".package-manager";
	public static final String					INNER_PACKAGEMANAGER_NAME				= "package-manager";
	public static final String					INNER_PACKAGEMANAGER_CLI_JAR_NAME		= "PackageManagerV2-cli.jar";
	public static final String					INNER_EMULATORMANAGER_NAME				= "emulator-manager";
	public static final String					INNER_CERTIFICATEMANAGER_NAME			= "certificate-manager";
	public static final String					INNER_DEVICEMANAGER_NAME				= "device-manager";
	
	public static final String					INNER_DYNAMICANALYZER_NAME = "dynamic-analyzer";
	public static final String					INNER_DYNAMICANALYZER_PACKAGE_NAME		= "dynamic-analyzer-product";
	public static final String					INNER_IDE_NAME							= "IDE";
	public static final String					INNER_IDE_PACKAGE_NAME         			= "base-ide-product";
	public static final String					INNER_TIZENSTUDIO_NAME 					= "TizenStudio";
	public static final String					INNER_LIBRARY_DIRECTORY = "library";
	/**
	 * -XstartOnFirstThread is a JVM launcher option on macOS that runs main on the process's first
	 * thread.
	 */
	public static final String					INNER_MAC_FIRST_THREAD_OPTION = "-XstartOnFirstThread";
	
	public static final String					INNER_UPDATE_NOTIFIER_JAR				= "sdk-utils-ui.jar";
	public static final String					INNER_INSTALLED_PACKAGE_LIST			= "installedpackage.list";
	public static final String					INNER_INFO_DIRECTORY					= ".info";
	public static final String					INNER_REPOSITORY_INFO					= "repository.info";
	public static final String 					INNER_AUTO_UPDATE_FIELD_NAME			= "Auto-Update";
	public static final String					INNER_SDKUTILS_INFO						= "sdk-utils.info";	

	public static final String					INNER_SDK_VERSION_FILE_NAME				= "sdk.version";
	public static final String					INNER_SDK_VERSION_KEY					= "TIZEN_SDK_VERSION";
	public static final String					INNER_SDKUTILS_PLATFORMS_DIRECOTRY		= "platforms";

	/**
	 * The generator puts this key into the map after reading the csv, with the value from
	 * ConfigUtil.getVersionFromPkgInfoManifest(), so a rewritten file carries that value here.
	 */
	public static final String					INNER_SDKUTILS_VERSION					= "0.2.12";			//DO NOT DELETE: DONT MODIFY MANUALLY THIS VERSION
	
	/**
	 * OUTPUT_
	 */
	public static final String					OUTPUT_ALARM_TITLE						= "Tizen SDK Update Available.";
	public static final String					OUTPUT_ALARM_CONTENT					= "Click here to review updates and install them.";
	public static final String					OUTPUT_ALERT_NO_MATCHING_PACKAGE_FOUND  = "No matching package found";
	public static final String					OUTPUT_ALERT_NO_MATCHING_SDK_TOOL_FOUND = "No matching sdk tool found";
	public static final String					OUTPUT_ALERT_NO_RESULTS_THAT_MATCH      = "There are no results that match your search";
	
	public static final String					OUTPUT_EXCEPTION_ERROR                  = "Error";
	public static final String					OUTPUT_EXCEPTION_COMMAND_NOT_FOUND      = "Command not found";
	/**
	 * These three are fragments, not sentences: two begin in lowercase, and "Missing argument for"
	 * ends without its object.
	 */
	public static final String					OUTPUT_EXCEPTION_DEFAULT_OPTION_NOT_DEFINED = "must be defined for action";
	public static final String					OUTPUT_EXCEPTION_OPTION_VALUE_NOT_DEFINED = "Missing argument for";
	public static final String					OUTPUT_EXCEPTION_UNRECOGNIZED_OPTION    = "is not valid option for action";
	public static final String					OUTPUT_EXCEPTION_FILENOTFOUND_SDK_INFO  = "The sdk-utils can't find sdk.info to access Tizen SDK. Please check whether the Tizen SDK is installed.";
	public static final String					OUTPUT_EXCEPTION_FILENOTFOUND_PM        = "The sdk-utils can't find package-manager. Please check whether the Tizen SDK is installed.";
	
	/**
	 * Each of these three holds one %s: String.format(OUTPUT_RUN_TOOL, INNER_IDE_NAME) gives "Run
	 * the IDE.", and with no argument it throws MissingFormatArgumentException.
	 */
	public static final String					OUTPUT_RUN_TOOL							= "Run the %s.";
	public static final String 					OUTPUT_NOT_INSTALLED_TOOL					= "This %s is not installed.";
	public static final String					OUTPUT_RUN_FAIL_TOOL					= "The %s has faild to start.";
	
	public static final String					OUTPUT_FAIL_TO_CREATE_CACHE				= "Fail to create cache-file.";
	public static final String					OUTPUT_FAIL_GET_SDK_PATH				= "Fail to get Tizen SDK installed path.";
	public static final String					OUTPUT_FAIL_GET_SDKDATA_PATH			= "Fail to get Tizen SDK Data path.";
	public static final String					OUTPUT_FAIL_GET_VERSION					= "Fail to get Tizen SDK version.";
	
	public static final String					OUTPUT_FAIL_SET_AUTOUPDATE_ARGS			= "Fail to get argument. Please check argument(e.g. true or false).";
	public static final String					OUTPUT_FAIL_SET_AUTOUPDATE				= "Fail to set autoupdate.";
	/**
	 * Also one %s; with "true" it reads "Success to set autoupdate(true).".
	 */
	public static final String					OUTPUT_SUCCESS_SET_AUTOUPDATE			= "Success to set autoupdate(%s).";
	
	/**
	 * CONFIG_
	 */
	// UpdateNotifier configurable string
	public static final String  				CONFIG_POPUP_DURATION_LIMIT             = "PopupDurationLimit";
	public static final String  				CONFIG_DO_NOT_SHOW_AGAIN                = "DoNotShowAgain";
	public static final String 					CONFIG_LAST_POPUP_DATE                  = "LastPopupDate";
	// UpdateNotifier Default value
	public static final String  				DEFAULT_POPUP_DURATION_LIMIT            = "1";
	public static final String  				DEFAULT_DO_NOT_SHOW_AGAIN               = "false";
	// UpdateNotifier
	public static final String					DEFAULT_UI_DISPLAY_TIME_MS				= "7000";
	
	
	
}
