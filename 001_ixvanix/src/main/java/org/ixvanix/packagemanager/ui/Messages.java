/*
 * Holds the fixed English strings that this package shows as progress steps, prompts and notices.
 * The fields are package-private static constants, so only classes in this package read them.
 * Entries containing %s or %n are format patterns to be filled through String.format, not shown as
 * they are.
 */
package org.ixvanix.packagemanager.ui;

public class Messages {
	final static String INITIALIZING = "Initializing...";
	final static String LOADING_SDK_INFO = "Loading SDK installation information...";
	final static String CLEANING_UP_TEMP_FILES = "Cleaning up temporary files...";
	final static String PROCESS_FOR_COMPATIBILITY = "Making Package Manager configurations...";
	final static String LOAD_CONFIG = "Loading configuration...";
	final static String CONNTECT_TO_SERVER = "Connecting to package server...";

	final static String LOADING_EXTENSION_REPOSITORIES = "Loading extension repositories...";
	final static String LOADING_ALTERNATIVES = "Loading alternative repositories...";
	final static String CLEAN_UP_EXTENSION_REPOSITORIES_FROM_CACHE = "Removing unused extension caches...";
	final static String LOADING_PAKCKAGE_INFORMATION = "Loading package information...";
	final static String CHECKING_SELF_UPDATE = "Checking self-update...";

	// for UIProxyAuthen
	final static String PROXY_AUTHENTICATION_REQUIRED = "Proxy Authentication is required.";

	/**
	 * %s takes the name of the running program, and %n becomes the platform line separator once
	 * formatted.
	 */
	final static String CANNOT_RUN_PROCESS_EXISTS = "You cannot launch the Package Manager because the %s is still running.%n"
			+ "To launch the Package Manager, close first another Package Manager and try it again.";

	/**
	 * Shown by UseUninstallerDialog at the top of its dialog, above the two radio buttons whose
	 * labels this text refers to.
	 */
	final static String SELECT_PROGRAM_TO_LAUNCH = "With the new Package Manager, you cannot uninstall the SDK because it doesn't support the SDK uninstallation.\n"
			+ " If you want to uninstall the SDK, select 'SDK Uninstaller' from the following list. If not, select 'Package Manager'.";

	final static String PACKAGE_INSTALL_FINISH = "Installation is complete.";

	/**
	 * %s takes a tool name. The pattern ends in "in ", so whatever follows it must be added after
	 * formatting.
	 */
	final static String RUN_CALLER_TOOL = "The %s is launching in ";
}
