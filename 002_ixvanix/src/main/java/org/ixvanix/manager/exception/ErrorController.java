/*
 * Keeps a catalog of user-facing error descriptions and two static, process-wide values: the last
 * error reported and the exit code chosen for the run. setError logs the code's name and message
 * before recording it, so every report leaves a log line even though a later report overwrites the
 * stored error. The exit code starts as NORMAL and changes only through setExitCode.
 */
package org.ixvanix.manager.exception;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.util.Log;

/**
 * Holds the error codes of the manager with their texts, and the last error and exit code of
 * the run.
 */
public class ErrorController {

	/**
	 * Shared by the static methods; setError writes to it at error level.
	 */
	private static final Logger logger = Log.getLogger(ErrorController.class);

	/**
	 * Null until the first setError call; each later call replaces it, so only the most recent
	 * code is kept.
	 */
	private static ErrorCode lastError = null;
	/**
	 * Starts as NORMAL, whose ordinal is 0, so a run that never calls setExitCode keeps that
	 * value.
	 */
	private static ExitCode exitCode = ExitCode.NORMAL;

	/**
	 * Each code has the message shown to the user, its usual cause, the action to take, and
	 * whether it is listed in the troubleshooting dialog.
	 */
	public enum ErrorCode {
		// SDK and manager environment
		CANNOT_FIND_INSTALLED_SDK("Cannot find the installed SDK.",
				"The 'sdk.info' file is not found next to the Package Manager directory.",
				"Start the Package Manager from the 'package-manager' directory of the SDK, or give the directory with the -path option.", true),
		/**
		 * Covers an sdk.info that is missing, unreadable or lacking a key; the texts do not say
		 * which of the three happened.
		 */
		FAILTED_TO_LOAD_SDK_INFO_FILE("Failed to load the SDK information file.",
				"The 'sdk.info' file is missing, unreadable or lacks a required key.",
				"Check the 'sdk.info' file of the SDK, or reinstall the SDK.", true),
		EXECUTABLE_PATH_INVALID("The Package Manager path is invalid.",
				"The directory of the Package Manager cannot be resolved.",
				"Check the path given with the -path option.", true),
		/**
		 * Refers to the same -path option as EXECUTABLE_PATH_INVALID but passes false, so it is
		 * left out of the troubleshooting list.
		 */
		EXECUTABLE_PATH_REQUIRED("The Package Manager path is required.",
				"The directory of the Package Manager is not given.",
				"Give the Package Manager directory with the -path option.", false),
		/**
		 * The cause text names configuration, repository and package information together, so the
		 * message alone does not say which one failed to load.
		 */
		INITIALIZING_FAILED("Failed to initialize the Package Manager.",
				"The configuration, the repository or the package information cannot be loaded.",
				"Check the network connection and the SDK configuration, and start the Package Manager again.", true),
		/**
		 * Passes false, so this catch-all is not in the troubleshooting list; its action text
		 * points to the log file instead.
		 */
		INTERNAL_ERROR("An internal error occurred.",
				"An unexpected error occurred in the Package Manager.",
				"Restart the Package Manager and try again. If the error remains, check the log file.", false),
		CANNOT_CREATE_TEMP_FILE("Cannot create a temporary file.",
				"The temporary directory is not writable or the disk is full.",
				"Check the free disk space and the permissions of the temporary directory.", true),

		// Configuration files
		CONFIG_FILE_NOT_FOUND("Cannot find the configuration file.",
				"The '.info/repository.info' file of the SDK does not exist.",
				"Reinstall the SDK, or restore the '.info/repository.info' file.", true),
		FAILED_TO_LOAD_CONFIG_FILE("Failed to load the configuration file.",
				"The configuration file cannot be read or has a wrong format.",
				"Check the configuration files in the '.info' directory of the SDK.", true),
		FAILED_TO_CREATE_CONFIG_FILE("Failed to create the configuration file.",
				"The file cannot be written in the SDK directory.",
				"Check the free disk space and the permissions of the SDK directory.", true),
		/**
		 * Same cause and action as FAILED_TO_CREATE_CONFIG_FILE; only the error message tells a
		 * failed save from a failed create.
		 */
		FAILED_TO_SAVE_CONFIG_FILE("Failed to save the configuration file.",
				"The file cannot be written in the SDK directory.",
				"Check the free disk space and the permissions of the SDK directory.", true),
		FAILED_TO_CREATE_SHORTCUT_SCRIPT_FILE("Failed to create the shortcut script files.",
				"The built-in scripts cannot be copied to the Package Manager configuration directory.",
				"Check the free disk space and the permissions of the home directory.", true),

		// Repository and network
		CANNOT_CONNECT_REPOSITORY("Cannot connect to the repository.",
				"The repository server cannot be reached, or the proxy settings are wrong.",
				"Check the network connection, the repository URL and the proxy settings.", true),
		INVALID_REPO_URL_FORMAT("The repository URL has a wrong format.",
				"The repository URL cannot be parsed.",
				"Check the repository URL in the configuration.", true),
		DISTRIBUTION_NOT_FOUND("Cannot find the distribution in the repository.",
				"The configured distribution is not listed by the repository.",
				"Select another distribution in the configuration.", true),
		FAILED_TO_DOWNLOAD_REPO_CONFIG_FILE("Failed to download the repository information.",
				"The repository information file cannot be downloaded.",
				"Check the network connection, the repository URL and the proxy settings.", true),
		FAILED_TO_LOAD_REPO_CONFIG_FILE("Failed to load the repository information.",
				"The repository information file is empty or has a wrong format.",
				"Check the repository URL, or select another repository.", true),
		FAILED_TO_LOAD_PACKAGE_INFO_FILE("Failed to load the package list.",
				"The package list of the repository cannot be downloaded or read.",
				"Check the network connection and the repository settings.", true),
		CANNOT_DOWNLOAD_FILE("Cannot download the file.",
				"The file cannot be downloaded from the repository.",
				"Check the network connection and the proxy settings.", true),
		/**
		 * Passes false, unlike the other repository and network codes above it, so a malformed
		 * alternative file is not offered in troubleshooting.
		 */
		INVALID_ALTER_INFO_XML_FILE("The alternative repository information is invalid.",
				"The alternative repository file has a wrong format.",
				"Check the alternative repository file of the repository.", false),

		// Install, update and uninstall
		FAILED_TO_DOWNLOAD_PACKAGE_FILE("Failed to download the package file.",
				"The package file cannot be downloaded, or the downloaded file is broken.",
				"Check the network connection and the proxy settings, and try again.", true),
		/**
		 * This code and the six *_CANCELED_BY_* codes below all pass false, so no cancellation
		 * appears in the troubleshooting list.
		 */
		CANCELED_DOWNLOADING_PACKAGE_FILE("Downloading the package file was canceled.",
				"The download was canceled.",
				"Start the installation again.", false),
		DEPENDENT_PKGS_NOT_INSTALLED("Packages that this package depends on are not installed.",
				"A package that must be installed first is missing.",
				"Install the required packages first, and try again.", true),
		FAILED_TO_INSTALL_FILES_TO_TARGET_FOLDER("Failed to copy the files to the SDK directory.",
				"The files of the package cannot be moved into the SDK directory.",
				"Check the free disk space and the permissions of the SDK directory.", true),
		MISSING_FILES_WHICH_ARE_NOT_INSTALLED_FOUND("Some files of the package are not installed.",
				"Files listed by the package are missing in the SDK directory.",
				"Check the free disk space and the permissions of the SDK directory, and install the package again.", true),
		PACKAGE_INSTALL_LIST_FILE_NOT_FOUND("Cannot find the installed file list of the package.",
				"The file list of the package is missing in the '.info' directory of the SDK.",
				"Install the package again.", true),
		FAILED_TO_READ_PACKAGE_INSTALL_LIST_FILE("Failed to read the installed file list of the package.",
				"The file list of the package cannot be read.",
				"Check the permissions of the '.info' directory of the SDK.", true),
		FAILED_TO_WRITE_PACKAGE_INSTALL_LIST_FILE("Failed to write the installed file list of the package.",
				"The file list of the package cannot be written.",
				"Check the free disk space and the permissions of the SDK directory.", true),
		/**
		 * Script failures have their own codes, separate from the general FAILED_TO_INSTALL and
		 * FAILED_TO_UNINSTALL further down.
		 */
		INSTALL_SCRIPT_ERROR("The install script of the package failed.",
				"The install script of the package ended with an error.",
				"Check the install log, and install the package again.", true),
		REMOVE_SCRIPT_ERROR("The remove script of the package failed.",
				"The remove script of the package ended with an error.",
				"Check the log, and remove the package again.", true),
		SAVING_REMOVE_SCRIPT_FAILED("Failed to save the remove script of the package.",
				"The remove script cannot be moved to the '.info' directory of the SDK.",
				"Check the permissions of the '.info' directory of the SDK.", true),
		FAILED_TO_INSTALL("Failed to install the package.",
				"An error occurred during the installation.",
				"Check the install log, and try again.", true),
		FAILED_TO_UNINSTALL("Failed to uninstall the package.",
				"An error occurred during the uninstallation.",
				"Check the log, and try again.", true),
		FAILED_TO_UPDATE("Failed to update the package.",
				"An error occurred during the update.",
				"Check the install log, and try again.", true),
		/**
		 * The BY_USER and BY_FAILURE variants share one error message; only their cause and action
		 * texts show which happened, so showing getErrorMessage alone cannot tell them apart.
		 */
		INSTALLATION_CANCELED_BY_USER("The installation was canceled.",
				"The installation was canceled by the user.",
				"Start the installation again.", false),
		INSTALLATION_CANCELED_BY_FAILURE("The installation was canceled.",
				"Another installation that this one depends on failed.",
				"Check the failed installation, and start the installation again.", false),
		UNINSTALLATION_CANCELED_BY_USER("The uninstallation was canceled.",
				"The uninstallation was canceled by the user.",
				"Start the uninstallation again.", false),
		UNINSTALLATION_CANCELED_BY_FAILURE("The uninstallation was canceled.",
				"Another uninstallation that this one depends on failed.",
				"Check the failed uninstallation, and start the uninstallation again.", false),
		UPDATING_CANCELED_BY_USER("The update was canceled.",
				"The update was canceled by the user.",
				"Start the update again.", false),
		UPDATING_CANCELED_BY_FAILURE("The update was canceled.",
				"Another installation that this update depends on failed.",
				"Check the failed installation, and start the update again.", false),
		CANNOT_DELETE_INSTALLED_DIRECTORY("Cannot delete the installed SDK directory.",
				"Files in the SDK directory are in use or cannot be deleted.",
				"Close the programs that use the SDK, and try again.", true),

		// Package Manager update and uninstaller
		NO_MANAGER("Cannot find the Package Manager package in the repository.",
				"The repository does not list the Package Manager package.",
				"Check the repository settings.", true),
		CANNOT_DOWNLOAD_MANAGER("Cannot download the new Package Manager.",
				"The Package Manager package cannot be downloaded.",
				"Check the network connection and the proxy settings.", true),
		CANNOT_UNPACK_MANAGER("Cannot unpack the new Package Manager.",
				"The downloaded Package Manager package is broken.",
				"Start the Package Manager again to download it again.", true),
		CANNOT_EXECUTE_MANAGER("Cannot start the new Package Manager.",
				"The updated Package Manager cannot be started.",
				"Check the Java installation, and start the Package Manager again.", true),
		/**
		 * The manager and uninstaller codes mirror each other: NO_, CANNOT_DOWNLOAD_,
		 * CANNOT_UNPACK_ and CANNOT_EXECUTE_ exist for both, and all eight pass true.
		 */
		NO_UNINSTALLER("Cannot find the uninstaller package in the repository.",
				"The repository does not list the uninstaller package.",
				"Check the repository settings.", true),
		CANNOT_DOWNLOAD_UNINSTALLER("Cannot download the uninstaller.",
				"The uninstaller package cannot be downloaded.",
				"Check the network connection and the proxy settings.", true),
		CANNOT_UNPACK_UNINSTALLER("Cannot unpack the uninstaller.",
				"The downloaded uninstaller package is broken.",
				"Start the Package Manager again to download it again.", true),
		CANNOT_EXECUTE_UNINSTALLER("Cannot start the uninstaller.",
				"The uninstaller cannot be started.",
				"Check the Java installation, and try again.", true),

		// Input checks of the configuration views
		INVALID_INPUT_URL_FORMAT("The URL has a wrong format.",
				"The entered text is not a valid URL.",
				"Enter a URL such as http://host/path.", false),
		/**
		 * In the input-check group, starting at INVALID_INPUT_URL_FORMAT, every code passes false
		 * except INVALID_IMAGE_FILE and FAIL_TO_EXTRACT_SDK_IMAGE_FILE.
		 */
		UNAVAILABLE_INPUT_URL("The server is not available.",
				"The entered server cannot be reached.",
				"Check the server address and port, and the network connection.", false),
		/**
		 * The 1 to 65535 range appears only in the text shown to the user; nothing in this enum
		 * checks a port.
		 */
		INVALID_PORT_NUMBER("The port number is invalid.",
				"The port must be a number from 1 to 65535.",
				"Enter a valid port number.", false),
		REPOSITORY_NAME_IS_EMPTY("The repository name is empty.",
				"No repository name was entered.",
				"Enter a repository name.", false),
		REPOSITORY_URL_IS_EMPTY("The repository URL is empty.",
				"No repository URL was entered.",
				"Enter a repository URL.", false),
		SPACE_IN_REPOSITORY_NAME("The repository name contains a space.",
				"Spaces are not allowed in a repository name.",
				"Enter a repository name without spaces.", false),
		HANGUL_IN_REPOSITORY_NAME("The repository name contains non-English characters.",
				"Only English letters, digits and symbols are allowed in a repository name.",
				"Enter a repository name in English.", false),
		DUPLICATED_EXTENSION_REPOSITORY("The extension repository already exists.",
				"An extension repository with the same URL is already registered.",
				"Enter another repository URL.", false),
		/**
		 * Pairs with the line above: one code is for a URL that is already registered, the other
		 * for a name that is already registered.
		 */
		DUPLICATED_EXTENSION_REPOSITORY_NAME("The extension repository name already exists.",
				"An extension repository with the same name is already registered.",
				"Enter another repository name.", false),
		/**
		 * Its texts cover a file that is not an SDK image or is broken; a wrong file extension has
		 * its own code on the next line.
		 */
		INVALID_IMAGE_FILE("The SDK image file is invalid.",
				"The file is not an SDK image or is broken.",
				"Select a valid SDK image file.", true),
		INVALID_IMAGE_FILE_EXTENSION("The SDK image file has a wrong extension.",
				"An SDK image file must be a .zip file.",
				"Select a .zip SDK image file.", false),
		/**
		 * The semicolon after this last constant ends the constant list; a new constant goes
		 * before it and needs all four arguments.
		 */
		FAIL_TO_EXTRACT_SDK_IMAGE_FILE("Failed to extract the SDK image file.",
				"The SDK image file is broken, or the disk is full.",
				"Check the SDK image file and the free disk space.", true);

		/**
		 * Final and set only in the constructor, so each constant's texts stay fixed for the run.
		 */
		private final String errorMessage;
		private final String causeMessage;
		private final String actionMessage;
		private final boolean troubleShootingCategory;

		/**
		 * Enum constructors are implicitly private; the arguments are message, cause, action and
		 * troubleshooting flag, in the same order as every constant above.
		 */
		private ErrorCode(String errorMessage, String causeMessage, String actionMessage,
				boolean troubleShootingCategory) {
			this.errorMessage = errorMessage;
			this.causeMessage = causeMessage;
			this.actionMessage = actionMessage;
			this.troubleShootingCategory = troubleShootingCategory;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public String getCauseMessage() {
			return causeMessage;
		}

		public String getActionMessage() {
			return actionMessage;
		}

		/**
		 * True for the errors a user can look up in the troubleshooting list.
		 */
		public boolean isTroubleShootingCategory() {
			return troubleShootingCategory;
		}
	}

	/**
	 * The outcome of an automatic installation; its ordinal is the process's exit code.
	 */
	public enum ExitCode {
		/**
		 * NORMAL has ordinal 0, CANCEL 1 and INSTALLATION_FAILED 2; inserting a constant anywhere
		 * but at the end shifts the ordinals after it.
		 */
		NORMAL, CANCEL, INSTALLATION_FAILED
	}

	/**
	 * Logs first, then overwrites lastError. A null errorCode throws NullPointerException at
	 * getErrorMessage() before anything is logged or recorded.
	 */
	public static void setError(ErrorCode errorCode) {
		// The log line carries the constant's name, for example "Error: CANNOT_DOWNLOAD_FILE -
		// Cannot download the file."
		logger.error("Error: " + errorCode + " - " + errorCode.getErrorMessage());
		lastError = errorCode;
	}

	/**
	 * The last call wins: setting NORMAL after INSTALLATION_FAILED leaves NORMAL. A null argument
	 * is stored unchanged.
	 */
	public static void setExitCode(ExitCode code) {
		exitCode = code;
	}

	/**
	 * Returns NORMAL unless setExitCode has been called; otherwise it returns the last code set.
	 */
	public static ExitCode getExitCode() {
		return exitCode;
	}
}
