/*
 * Holds the fixed English text for the package manager pages: titles, warnings, confirmation
 * questions, progress and notification texts, and labels for options, proxy and repository
 * settings. Every member is a static final String, so each value is a compile-time constant.
 * Several values are java.util.Formatter patterns meant for String.format. Callers must pass
 * arguments in the order and with the types that the placeholders expect, or formatting throws at
 * run time.
 */
package org.ixvanix.packagemanager.ui.page;

public class Messages {
	
	/**
	 * These title texts, and every other member without the public modifier, can be read only by
	 * classes in this package. The members marked public are visible to any class.
	 */
	final static String TIZEN_SDK = "TIZEN STUDIO";
	final static String PACKAGE_MANAGER = "Package Manager";
	
	final static String WARNING_MSG = "Please make sure Tizen IDE and Tools are closed before Installation";
	/**
	 * Formatted with one integer: %02d pads to at least two digits and %% yields a literal percent
	 * sign. So String.format(PROGRESS_SUB_TITLE, 7) gives "Progressing...07%", and 100 gives
	 * "Progressing...100%".
	 */
	final static String PROGRESS_SUB_TITLE = "Progressing...%02d%%";
	final static String COMPLETE_SUB_TITLE = "Complete";
	
	final static String CONFIRM_REMOVE_SDK = "The entire Tizen Studio will be removed. Do you want to continue?";
	/**
	 * The single %s takes the error text, and the two newline characters put a blank line between
	 * it and the click hint.
	 */
	final static String SHOW_ERROR_TOOLTIP = "%s\n\nClick for more information.";
	final static String SELECT_ANY_COMPONENT = "To see the detailed package information, select any package on above tree view."; 
	
	final static String CANNOT_START_INSTALL = "You cannot install packages  while the Package Manager is uninstalling.";
	final static String CANNOT_START_UPDATE = "You cannot update packages while the Package Manager is uninstalling.";
	final static String CANNOT_START_REMOVE = "You cannot uninstall packages while the Package Manager is installing or updating."; 
	/**
	 * Ends in a newline, so any text appended to it starts on the next line.
	 */
	final static String FAILED_TO_INSTALL_THE_FOLLOWING_PACKAGES_AUTOMATICALLY_TRY_TO_INSTALL_THEM_MANUALLY = 
			"Failed to install the following packages automatically. Try to install them manually.\n";
	final static String FOLLOWING_REQUIRED_PREREQUISITE_PACKAGES_WILL_BE_INSTALLED_AUTOMATICALLY = 
			"Following required prerequisite packages will be installed automatically.\n"; 
	
	final static String CONFIRM_INSTALL_OTHER_COMPONENTS_NO_QUESTION = 
			"This package depends on the following packages.\nClick Yes to install the required additional packages.";
	final static String CONFIRM_CACELED_OTHER_COMPONENTS_NO_QUESTION = "The following dependent packages will be canceled due to dependencies.\nDo you want to continue?";
	final static String CONFIRM_UPDATE_ALL_UPDATABLE_COMPONENTS_NO_QUESTION =
			"To install the selected packages, the current packages should be updated according to SDK compatability.";
	final static String CONFIRM_REMOVE_OTHER_COMPONENTS_NO_QUESTION = 
			"This package depends on the following packages.\nClick Yes to remove the related packages.";
	final static String CONFIRM_REMOVE_SDK_WHEN_NO_INSTALLED_COMPONENT ="No installed package exists. Do you want to remove the Tizen Studio's directory completely?";

	final static String CANNOT_QUIT = "You cannot close the window while Package Manager is still running.";
	
	final static String CONFIRM_REMOVE_SDK_DIRECTORY = "Do you want to remove the entire Tizen Studio's directory?";
	final static String CONFIRM_REMOVE_SDK_DIRECTORY_AND_DATA_DIRECTORY = "Do you want to remove the entire Tizen Studio's directory and data directory?";
	final static String CONFIRM_RETRY_REMOVE_SDK_LEGACY = "Failed to remove the Tizen Studio directory completely.\nDo you want to retry?";	
	
	final static String THANKS = "Thank you for using Tizen Studio!";
	
	/**
	 * The %s is inserted directly before "Close" with no separator, so any line break between the
	 * argument and that sentence has to come from the argument itself.
	 */
	public static final String RUNNING_PROCESS_EXISTS = "Tizen Studio programs are running under installed location.\n%sClose the running programs.";
	public static final String REMOVE_INSTALLED_LOCATION = "Removing SDK installed location...";

    final static String REFRESHING = "Refreshing...";
    final static String CHECKING_EXTENSION_REPOSITORIES = "Checking extension repositories...";
    final static String LOADING_EXTENSION_REPOSITORIES = "Loading extension repositories...";
    final static String LOADING_PAKCKAGE_INFORMATION = "Loading package information...";
    final static String CONFIRM_UPDATE_MANAGER_ITSELF = "A new version of the Package Manager is available.\nDo you want to update now?";
    final static String LOADING_ALTERNATIVES = "Loading alternative repositories...";
    /**
     * Takes eight %s arguments, each on its own line, in this order: installed path, data path,
     * repository URL, distribution, distribution ID, target snapshot, installed snapshot and
     * auto-update value. Passing fewer makes String.format throw MissingFormatArgumentException.
     */
    final static String SDK_INFO_TOOLTIP = "Installed Path : %s\nData Path : %s\nRepository URL : %s\nDistribution : %s\nDistribution ID : %s\nTarget Snapshot : %s\nInstalled Snapshot : %s\nAuto Update : %s";
    /**
     * The %s takes the operation name, so "installation" gives "The installation has been
     * completed successfully."
     */
    public static final String NOTI_DIALOG_SUCCESS_MESSAGE = "The %s has been completed successfully.";
    public static final String NOTI_DIALOG_COMMON_FAIL_MESSAGE = "The installation/update has been failed,\nClick here to check the installation/update status.";
    /**
     * Takes two %s arguments, the verb and then the package name: ("install", "A") gives "Failed
     * to install 'A'."
     */
    public static final String NOTI_DIALOG_ONE_COMPONENT_FAIL_MESSAGE = "Failed to %s '%s'.";
    /**
     * Adds a %d for the number of other failed packages, which must be an integral value.
     * ("update", "A", 3) gives "Failed to update 'A' and 3 others.", while passing a String there
     * throws IllegalFormatConversionException.
     */
    public static final String NOTI_DIALOG_SEVERAL_COMPONENT_FAIL_MESSAGE = "Failed to %s '%s' and %d others.";
    /**
     * Uses %n, which String.format turns into the platform line separator, unlike the literal \n
     * in the other messages. Each %s is filled separately, so the operation name has to be passed
     * twice, e.g. ("update", "update").
     */
    public static final String NOTI_DIALOG_CANCEL_MESSAGE = "The %s has been canceled,%nClick here to check the %s status.";
    /**
     * Ends with a colon and a space, so the remaining time can be concatenated directly after it.
     */
    public static final String TOTAL_REMAINTIME = "Total remaining time : ";
    public static final String WARNING = "Warning";
    public static final String NOTI_DAILOG_REASON_DO_NOT_INSTALL = "Installation is not allowed for the following reason.";
    public static final String OK = "OK";
    public static final String CANCEL = "Cancel";
    public static final String INSTALL_OPTION = "Install Option";
    public static final String NETWORK_OPTION = "Network Option";
    public static final String MAIN_SDK = "Main SDK";
	public static final String EXTENSION_SDK = "Extension SDK";
	public static final String PROGRESS_TAB = "Progress";
	public static final String PROXY_SETTINGS = "Proxy Settings";
	public static final String PROXY_SETTINGS_SMALL = "Proxy settings";
	public static final String PACKAGE_SERVER = "Package Repository";
	public static final String SDK_IMAGE = "SDK Image";
	public static final String APPLY = "Apply";
	public static final String DISTRIBUTION = "Distribution";
	public static final String DISTRIBUTION_ID = "Distribution ID";
	public static final String AUTO_UPDATE = "Auto Update";
	public static final String SHOW_ALL = "Show all snapshots";
	public static final String STATUS = "Status";
	public static final String NAME = "Name";
	public static final String DATE = "Date";
	public static final String ACTIVATION = "Activation";
	public static final String REPOSITORY = "Repository";
	/**
	 * Includes the scheme separator slashes, so a host can be appended directly.
	 */
	public static final String HTTP_HEADER = "http://";
	public static final String DIRECT_CONNECTION = "Direct Connection";
	public static final String SYSTEM_PROXY = "System proxy settings";
	public static final String MANUAL_PROXY = "Manual proxy settings";
	public static final String HTTP_PROXY = "HTTP Proxy";
	public static final String NO_PROXY = "No proxy";
	public static final String IP = "IP";
	public static final String PORT = "Port";
	public static final String NO_SNAPSHOT_CHANGELOGS = "There is no change log in snapshot.";
	public static final String CONNECT_TO_SERVER = "Connecting...";
	public static final String SELECT_IMAGE_FILE = "Select a SDK image file.";
	public static final String WARN_UNINSTALL_ALL_BY_OLDER_SNAPSHOT = "The version of target packages are older than those of the installed.\nThe Package Manager is supposed to uninstall all installed packages.\nDo you want to continue?";
	public static final String WARN_UNINSTALL_ALL_BY_REPO_CHANGE = "The server URL or distribution is changed.\n Package Manager is supposed to uninstall all installed packages.\nDo you want to continue?";
	public static final String LOCAL_CACHED = "Local cached";
	public static final String VALIDATING_EXT_REPO = "Validating extension repository...";
	public static final String NO_REPO_FOUND = "No extension repository found.";
	public static final String BROWSE = "Browse";
	public static final String NETWORK_DISCONNECTED = "Network disconnected";
	public static final String VIEW_INSTALLED_PACKAGES = "View installed packages";
	public static final String ORG_REPOSITORY = "Origin Repository: ";
	public static final String EXIT_CONFIRM = "Before exiting the Package Manager,\ncheck the checkbox to launch the Tizen Studio immediately.";
	public static final String LAUNCH_TIZEN_STUDIO = "Launch the Tizen Studio";
	public static final String PREVENT_MBCS_PARTITIAL_MGS = "It is forbidden to apply the %s you chose because the Tizen Studio from the %s does not support directory paths with multibyte characters.";
	public static final String PREVENT_MBCS_OK_MGS = "The Tizen Studio from the current configuration does not support directory paths with multibyte characters.\nPlease, restore the configuration or cancel the current configuration.";
}
