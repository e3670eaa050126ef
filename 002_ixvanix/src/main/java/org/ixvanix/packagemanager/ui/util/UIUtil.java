package org.ixvanix.packagemanager.ui.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.manager.core.CompatController;
import org.ixvanix.manager.core.ContentProvider;
import org.ixvanix.manager.core.config.SDKInfo;
import org.ixvanix.manager.core.model.ExtensionInformation;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.pkg.Package;
import org.ixvanix.manager.pkg.PackageManager;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.ProgramController;
import org.ixvanix.packagemanager.ui.UseUninstallerDialog;
import org.ixvanix.packagemanager.ui.page.custom.CustomMessageDialog;
import org.ixvanix.packagemanager.ui.page.custom.CustomMessageDialog.DialogType;

/**
 * Checks the window runs before it starts a job or starts itself, each telling the user in a
 * dialog why it refuses.
 */
public class UIUtil {

	private static final Logger logger = Log.getLogger(UIUtil.class);

	/** The download page the Java messages ask the user to visit. */
	private static final String JDK_DOWNLOAD_URL = "http://www.oracle.com/technetwork/java/javase/downloads"; //$NON-NLS-1$

	private static final int MINIMUM_JAVA_VERSION = 8;

	/**
	 * A Java older than 8 stops the start, after offering the JDK download page. On an OpenJDK the
	 * user is asked whether to visit that page instead of going on: yes stops the start, no
	 * launches anyway.
	 */
	public static boolean checkJavaRuntime() {
		Shell shell = new Shell(Display.getDefault());
		try {
			if (getJavaMajorVersion() < MINIMUM_JAVA_VERSION) {
				logger.error("Java " + System.getProperty("java.version") + " is lower than " + MINIMUM_JAVA_VERSION);
				if (CustomMessageDialog.showDlg(shell, "Error", Messages.ERROR_LAUNCH_ON_LOWER_JAVA_VERSION,
						DialogType.ERROR, false) == SWT.YES) {
					Program.launch(JDK_DOWNLOAD_URL);
				}
				return false;
			}

			if (System.getProperty("java.vm.name", "").contains("OpenJDK")) { //$NON-NLS-1$ //$NON-NLS-2$
				logger.warn("Running on " + System.getProperty("java.vm.name"));
				if (CustomMessageDialog.showDlg(shell, "Confirm", Messages.CONFIRM_LAUNCH_ON_OPENJDK,
						DialogType.CONFIRM, false) == SWT.YES) {
					Program.launch(JDK_DOWNLOAD_URL);
					return false;
				}
			}
			return true;
		} finally {
			shell.dispose();
		}
	}

	/**
	 * "1.7" gives 7, "11" gives 11.
	 */
	private static int getJavaMajorVersion() {
		String version = System.getProperty("java.specification.version"); //$NON-NLS-1$
		if (version.startsWith("1.")) { //$NON-NLS-1$
			version = version.substring(2);
		}
		return Integer.parseInt(version);
	}

	/**
	 * An SDK installed by the old installer offers to run the SDK uninstaller instead of the
	 * Package Manager. Returns true when the uninstaller was started, so the manager must end.
	 */
	public static boolean compatUninstaller() throws UMException {
		CompatController compatController = new CompatController();
		if (!compatController.compatUninstaller()) {
			return false;
		}

		Shell shell = new Shell(Display.getDefault());
		UseUninstallerDialog dialog = new UseUninstallerDialog(shell);
		dialog.open();
		shell.dispose();
		if (!dialog.getSelectionResult()) {
			return false;
		}
		compatController.workUninstallerForCompat();
		return true;
	}

	/**
	 * Plain SWT message box, for errors after which the custom dialogs may not work any more.
	 */
	public static void showErrorMessage(String message) {
		Shell shell = new Shell(Display.getDefault());
		MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		messageBox.setText("Error");
		messageBox.setMessage(message == null ? "" : message);
		messageBox.open();
		shell.dispose();
	}

	public static void disposeDisplay() {
		Display display = Display.getCurrent();
		if (display != null && !display.isDisposed()) {
			display.dispose();
		}
	}

	/**
	 * SDK programs other than the Package Manager itself that run from the installed SDK. When
	 * there are any, the user is told to close them.
	 */
	public static List<String> findRunningProcess(SDKInfo sdkInfo, Shell shell) {
		return findRunningProcess(shell, ProgramController.PROG_NAME_MANAGER);
	}

	/**
	 * As findRunningProcess, for the uninstaller: a running Package Manager counts, the
	 * uninstaller itself does not.
	 */
	public static List<String> findRunningProcessOnUninstaller(SDKInfo sdkInfo, Shell shell) {
		return findRunningProcess(shell, ProgramController.PROG_NAME_UNINSTALLER);
	}

	/**
	 * Each program is listed once, e.g. two emulators give one "Emulator" line.
	 */
	private static List<String> findRunningProcess(Shell shell, String selfName) {
		List<String> runningPrograms = new ArrayList<String>();
		for (String progName : ProgramController.createProgramController().getSDKProcessList()) {
			if (!progName.equals(selfName) && !runningPrograms.contains(progName)) {
				runningPrograms.add(progName);
			}
		}

		if (!runningPrograms.isEmpty()) {
			StringBuilder programs = new StringBuilder();
			for (String progName : runningPrograms) {
				programs.append(" - ").append(progName).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			logger.info("Running SDK programs: " + runningPrograms);
			CustomMessageDialog.showDlg(shell, "Warning",
					String.format(Messages.RUNNING_PROCESS_EXISTS, programs.toString()), DialogType.WARNING, true);
		}
		return runningPrograms;
	}

	/**
	 * False, after telling the user, when an installed package is newer than the same package of
	 * the repository, i.e. installing from it would take packages back to older versions.
	 */
	public static boolean checkIfRepositoryIsOutdated(Shell shell, PackageManager pkgMgr) {
		for (Package installed : pkgMgr.getInstalledPackages()) {
			Package recent = pkgMgr.getPackageByName(installed.getPackageName());
			if (recent != null && installed.getVersion().compareTo(recent.getVersion()) > 0) {
				logger.warn(installed.getPackageName() + " " + installed.getVersion() + " is newer than "
						+ recent.getVersion());
				CustomMessageDialog.showDlg(shell, "Warning", Messages.REPOSITORY_IS_OUTDATED, DialogType.WARNING, true);
				return false;
			}
		}
		return true;
	}

	public static boolean checkExtensionStatusOfInstallable(ContentProvider contentProvider, Shell shell,
			Component component) {
		ArrayList<Component> components = new ArrayList<Component>();
		components.add(component);
		return checkExtensionStatusOfInstallable(contentProvider, shell, components);
	}

	/**
	 * False, after telling the user, when a component comes from an extension repository that is
	 * no longer listed, is deactivated or failed to load.
	 */
	public static boolean checkExtensionStatusOfInstallable(ContentProvider contentProvider, Shell shell,
			ArrayList<Component> components) {
		for (Component component : components) {
			Package pkg = component.getRecentPackage();
			if (pkg == null || !pkg.isExtensionPackage()) {
				continue;
			}

			ExtensionInformation repository = null;
			for (ExtensionInformation extension : contentProvider.getExtRepoMgr().getCurrentExtensions()) {
				if (extension.getRepository().equals(pkg.getBaseURL())) {
					repository = extension;
				}
			}

			if (repository == null || !repository.getActivateStatus() || repository.getError() != null) {
				CustomMessageDialog.showDlg(shell, "Extension SDK",
						String.format("The extension repository of '%s' is not available.\n"
								+ "Check the extension repositories in the configuration.", component.getDisplayName()),
						DialogType.ERROR, true);
				return false;
			}
		}
		return true;
	}
}
