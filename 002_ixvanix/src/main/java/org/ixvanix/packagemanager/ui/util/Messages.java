/*
 * Holds fixed user-facing texts for startup checks on the installed Java runtime, on SDK programs
 * that are still running, and on attempts to install older packages. The fields are
 * package-private, so only this package reads them.
 */
package org.ixvanix.packagemanager.ui.util;

public class Messages {
	static final String CONFIRM_LAUNCH_ON_OPENJDK = "OpenJDK is installed. " + //$NON-NLS-1$
			"The Package Manager and Tizen Studio do not support the OpenJDK.  " + //$NON-NLS-1$
			"You must install the Oracle JDK 8 or later.\n" + //$NON-NLS-1$
			"Please go to 'http://www.oracle.com/technetwork/java/javase/downloads' and download a JDK.\n" + //$NON-NLS-1$
			"Do you want to visit?"; //$NON-NLS-1$
	static final String ERROR_LAUNCH_ON_LOWER_JAVA_VERSION = "The installed JDK is lower than 8.\n" + //$NON-NLS-1$
			"To use the Tizen SDK, you need to install the JDK 8 or later.\n" + //$NON-NLS-1$
			"Please go to 'http://www.oracle.com/technetwork/java/javase/downloads' and download a JDK.\n" + //$NON-NLS-1$
			"Do you want to visit?"; //$NON-NLS-1$
	/**
	 * Holds one %s placeholder, so the text must go through String.format with one argument. No
	 * line break follows the placeholder, so the argument has to end with its own line break.
	 */
	static final String RUNNING_PROCESS_EXISTS = "SDK programs are running under installed location.\n" + //$NON-NLS-1$
			"%s" + //$NON-NLS-1$
			"Close the running programs."; //$NON-NLS-1$
	static final String REPOSITORY_IS_OUTDATED = "You are trying to install a previous version of the installed packages." //$NON-NLS-1$
			+ " It is not allowed to install previous version of packages."; //$NON-NLS-1$
}
