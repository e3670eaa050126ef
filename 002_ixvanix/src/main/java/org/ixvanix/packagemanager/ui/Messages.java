/*
 * Package-private user-facing strings for the UI package: progress labels shown while UIMain
 * initializes, a proxy login prompt, and dialog texts.
 */
package org.ixvanix.packagemanager.ui;

public class Messages {

	/**
	 * Passed to monitor.beginTask and monitor.subTask in UIMain, in roughly the order the
	 * initialization steps run.
	 */
	final static String INITIALIZING 		= "Initializing...";
	final static String LOADING_SDK_INFO 	= "Loading SDK installation information...";
	final static String CLEANING_UP_TEMP_FILES 	= "Cleaning up temporary files...";
	final static String PROCESS_FOR_COMPATIBILITY	= "Making Package Manager configurations...";
	final static String LOAD_CONFIG 		= "Loading configuration...";
	final static String CONNTECT_TO_SERVER 	= "Connecting to package server...";
	final static String LOADING_EXTENSION_REPOSITORIES 	= "Loading extension repositories...";
	final static String LOADING_ALTERNATIVES 			= "Loading alternative repositories...";
	final static String CLEAN_UP_EXTENSION_REPOSITORIES_FROM_CACHE = "Removing unused extension caches...";
	final static String LOADING_PAKCKAGE_INFORMATION 	= "Loading package information...";
	final static String CHECKING_SELF_UPDATE 			= "Checking self-update...";
	/**
	 * Prompt handed to the UIProxyAuthenticator installed as the default Authenticator during
	 * initialization.
	 */
	final static String PROXY_AUTHENTICATION_REQUIRED = "Proxy Authentication is required.";
	/**
	 * The %s is filled by String.format in UIMain with the name of the running instance.
	 */
	final static String CANNOT_RUN_PROCESS_EXISTS 		= "You cannot launch the Package Manager because the %s is still running.\nTo launch the Package Manager, close first another Package Manager and try it again.";
	final static String SELECT_PROGRAM_TO_LAUNCH 		= "With the new Package Manager, you cannot uninstall the SDK because it doesn't support the SDK uninstallation.\n If you want to uninstall the SDK, select 'SDK Uninstaller' from the following list. If not, select 'Package Manager'.";
}
