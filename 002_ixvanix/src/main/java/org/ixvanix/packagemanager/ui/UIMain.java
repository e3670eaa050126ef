/*
 * Starts the Package Manager GUI: it opens logging, parses the arguments, optionally checks the
 * Java runtime, refuses to run beside another package-manager process, runs initialization under a
 * progress dialog, then opens the main window and drives the SWT event loop. Options must be
 * loaded before any UIMainOptions flag is read, and SDKInfo must be set up before the duplicate
 * check. Every path out of main, including early returns and throwables, goes through the finally
 * block, which cleans up, disposes the display and calls System.exit.
 */
package org.ixvanix.packagemanager.ui;

import java.io.File;
import java.net.Authenticator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.manager.core.AlternativeManager;
import org.ixvanix.manager.core.CompatController;
import org.ixvanix.manager.core.ContentProvider;
import org.ixvanix.manager.core.ExtRepositoryManager;
import org.ixvanix.manager.core.InstallController;
import org.ixvanix.manager.core.Performance;
import org.ixvanix.manager.core.RepositoryManager;
import org.ixvanix.manager.core.SelfUpdater;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.core.config.SDKInfo;
import org.ixvanix.manager.core.model.ExtensionInformation;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.mac.CocoaUtil;
import org.ixvanix.manager.pkg.ComponentManager;
import org.ixvanix.manager.pkg.PackageManager;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.manager.util.PlatformUtil;
import org.ixvanix.manager.util.ProgramController;
import org.ixvanix.packagemanager.ui.exception.InsideTroubleShootingDialog;
import org.ixvanix.packagemanager.ui.page.PackageManagerMainWindow;
import org.ixvanix.packagemanager.ui.page.ViewController;
import org.ixvanix.packagemanager.ui.page.custom.CallableWithMonitor;
import org.ixvanix.packagemanager.ui.page.custom.CustomMessageDialog;
import org.ixvanix.packagemanager.ui.page.custom.CustomProgressDialog;
import org.ixvanix.packagemanager.ui.util.UIUtil;

/**
 * This is a main class for executing User Interface of
 * the Package Manager.
 * An execution options could be submitted the parameters
 * when you execute the method.
 */
public class UIMain {

	/**
	 * Reassigned in main after Log.open().
	 */
	private static Logger logger = Log.getLogger(UIMain.class);
	private static PackageManagerMainWindow window;
	/**
	 * Stays null until the main window has run; the event loop tests for null.
	 */
	private static Shell shell = null;

	public static void main(String[] args) {
		Runtime.getRuntime().addShutdownHook(new Thread() {

			@Override
			public void run() {
			}
		});

		Performance.setIMStartTime();

		// Initialize log & option-parse utility
		Log.open();
		Log.logTitle("Package Manager start");
		Log.logInfo(PlatformUtil.getPlatformInfo());
		Log.logInfo("Directory of running Installer : " + PathUtil.getCurrentDir());
		logger = Log.getLogger(UIMain.class);

		initializeDisplay();

		// Stays 0 for every early return (Java check, duplicate instance, self-update, old
		// uninstaller), is set from ErrorController after a normal run, and becomes 4 when a
		// throwable escapes.
		int exitCode = 0;
		try {
			logger.trace("Command line options => " + Arrays.toString(args));
			// Must run before the UIMainOptions flags below are read; an unknown option is only
			// logged, while a missing -path value throws into the outer catch.
			UIMainOptions.loadCmdArgs(args);
			InstallController.setAutomaticInstallation(UIMainOptions.automaticInstallation);

			// Stop here when the Java runtime check fails.
			if (!UIMainOptions.noJavaVersionCheck && !UIUtil.checkJavaRuntime()) {
				return;
			}

			if (PlatformUtil.isMacOS()) {
				logger.trace("Initializing MAC Application...");
				initializeAppForMacOS();
			}

			// The Windows controller matches processes against SDKInfo.getInstalledPath(), so SDK
			// information is set up before the duplicate check.
			SDKInfo.init();
			SDKInfo.save(true);

			// Exit when another Package Manager, CLI or uninstaller instance
			// is already running.
			int pmInstances = 0;
			if (!UIMainOptions.noDuplicateCheck) {
				ProgramController controller = ProgramController.createProgramController();
				List<String> sdkProcessList = controller.getPkgMgrProcessList();
				String instanceName = "";
				for (String progName : sdkProcessList) {
					// The running Package Manager can appear in this list itself, which is why
					// only a count above one stops startup.
					if (progName.equals(ProgramController.PROG_NAME_MANAGER)
							|| progName.equals(ProgramController.PROG_NAME_MANAGER_CLI)
							|| progName.equals(ProgramController.PROG_NAME_UNINSTALLER)) {
						pmInstances++;
						// Get the correct name which will be displayed on the dialog message.
						if (!progName.equals(ProgramController.PROG_NAME_MANAGER)) {
							instanceName = progName;
						} else if (instanceName.equals("")) {
							// progName is Package Manager.
							instanceName = progName;
						}
					}
				}
				if (pmInstances > 1) {
					CustomMessageDialog.showDlg(new Shell(Display.getDefault()), "Warning",
							String.format(Messages.CANNOT_RUN_PROCESS_EXISTS, instanceName),
							CustomMessageDialog.DialogType.WARNING, true);

					return;
				}
			}

			// Initialize Package Manager
			boolean selfUpdateNeeded = initialize();
			if (selfUpdateNeeded) {
				return;
			}

			// If old SDK installer remains, package manager will ask the user whether uninstalling
			// old SDK Installer.
			if (UIUtil.compatUninstaller()) {
				return;
			}

			window = new PackageManagerMainWindow(ContentProvider.getInstance());
			window.run();
			shell = window.getShell();

			// pack sizes the shell to its contents before it is shown.
			shell.pack();
			shell.open();
			// An automatic installation updates the installed packages as "Update all" does.
			if (UIMainOptions.automaticInstallation) {
				ViewController.getInstance().getView(ViewController.getInstance().getCurrent()).runUpdateAll();
			}

			// Throwables from a single event are logged and the loop goes on, so the window stays
			// open. The loop ends when the window is closed, or hidden at the end of an automatic
			// installation.
			while (shell!=null && !shell.isDisposed() && (shell.isVisible() || !UIMainOptions.automaticInstallation)) {
				try {
					if (!shell.getDisplay().readAndDispatch()) {
						shell.getDisplay().sleep();
					}
				} catch (Throwable e) {
					logger.throwing(e);
				}
			}
			logger.info("after install manager window init");
			// The exit code is the ordinal of the ErrorController exit-code enum value.
			exitCode = ErrorController.getExitCode().ordinal();

		} catch (Throwable e) {
			logger.throwing(e);
			if (e instanceof Exception) {
				InsideTroubleShootingDialog.open(new Shell(Display.getDefault()), (Exception) e);
			} else {
				UIUtil.showErrorMessage(e.getMessage()); // OutOfMemoryError or StackOverflowError
			}
			// Set before the return so the finally block passes 4 to System.exit.
			exitCode = 4;
			return;
		} finally {
			// Because System.exit is called here, the JVM terminates on every path, including the
			// early returns above; disposal errors are swallowed so logging and exit still happen.
			Performance.summarize();
			finalizeUIMain();
			try {
				UIUtil.disposeDisplay();
			} catch (Exception e2) {}
			Log.logTitle("Package Manager was terminated!");
			System.exit(exitCode);
		}
	}

	/*
	 * Initialize the display.
	 * Creates the default display and closes it again.
	 */
	private static void initializeDisplay() {
		// Creates the SWT display once and closes it again before any window is built.
		Display display = new Display();
		display.close();
	}

	private static void initializeAppForMacOS() {
		// These system properties are set before the display call below.
		System.setProperty("apple.laf.useScreenMenuBar", "true");
		System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Package Manager");

		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				new CocoaUtil().hidePreferencesAndAboutMenuItems();
			}
		});
	}

	private static boolean initialize() throws UMException {

		logger.info("Start to initialize Package Manager...");
		boolean isSelfUpdateNeeded = false;

		// Parent shell for the progress dialog and the proxy authenticator; closed in the finally
		// block whether or not initialization succeeds.
		Shell initShell = new Shell(Display.getDefault());
		try {
			final CustomProgressDialog progressBar = new CustomProgressDialog(initShell, null);

			Authenticator.setDefault(new UIProxyAuthenticator(initShell, Messages.PROXY_AUTHENTICATION_REQUIRED));
			// The callable runs under the progress dialog, and its boolean becomes the self-update
			// result returned by initialize.
			isSelfUpdateNeeded = progressBar.run(new CallableWithMonitor<Boolean>() {
				@Override
				public Boolean call(IProgressMonitor monitor) throws Exception {

					boolean isSelfUpdateNeeded = false;
					try {
						monitor.beginTask(Messages.INITIALIZING, IProgressMonitor.UNKNOWN);

						logger.trace("Loading SDK installation information...");
						monitor.subTask(Messages.LOADING_SDK_INFO);
						// SDK information is reloaded here although main already did so before the
						// duplicate check.
						SDKInfo.init();
						SDKInfo.save(true);

						logger.trace("Cleaning up temporay files and diretories...");
						monitor.subTask(Messages.CLEANING_UP_TEMP_FILES);
						PathUtil.cleanUpTempFilesAndDirectory();

						monitor.subTask(Messages.PROCESS_FOR_COMPATIBILITY);
						logger.trace("\tSetting compatibility, If it is needeed.");
						CompatController compatController = new CompatController();
						if (compatController.needCompatibility()) {
							compatController.compatamize();
						}

						logger.trace("Initializing core controller...");
						// The progress dialog itself is passed as the IProgressMonitor, so the
						// core controllers' subtasks appear in the same dialog.
						initializeCoreControllers(progressBar);
						logger.trace("Initializing core controller done...");

						// Patches are applied only after the core controllers are initialized, and
						// self-update is checked only after that.
						compatController.applyPatches();

						logger.trace("Checking self-update...");
						monitor.subTask(Messages.CHECKING_SELF_UPDATE);
						isSelfUpdateNeeded = checkSelfUpdate();
					} catch (UMException e) {
						// UMExceptions are wrapped as INITIALIZING_FAILED; other exceptions leave
						// the callable unchanged.
						throw new UMException(ErrorController.ErrorCode.INITIALIZING_FAILED, e);
					} finally {
						monitor.done();
					}
					return isSelfUpdateNeeded;
				}
			});
		} catch (UMException e) {
			throw e;
		} finally {
			initShell.close();
		}
		logger.info("Finished initializing Package Manager.");

		return isSelfUpdateNeeded;
	}

	/**
	 * Order matters: configuration first, then repositories, alternatives, extension repositories,
	 * cache cleanup, packages and components, and finally the install controller. Only a
	 * repository failure is tolerated; any other UMException stops initialization.
	 */
	public static void initializeCoreControllers(IProgressMonitor monitor) throws UMException {
		monitor.subTask(Messages.LOAD_CONFIG);
		/* Configuration *1 */
		logger.trace("\tInitializing configuration file.");
		Config config = Config.getInstance();
		config.init();

		monitor.subTask(Messages.CONNTECT_TO_SERVER);
		/* Repository Manager *2 */
		logger.trace("\tInitializing repository manager.");
		try {
			RepositoryManager.getInstance().init();
		} catch (UMException e) {

			logger.throwing(e);
			// A failed repository initialization is logged and startup continues.
		}

		monitor.subTask(Messages.LOADING_ALTERNATIVES);
		/* Alternative Manager *3 */
		logger.trace("\tInitializing alternative manager.");
		AlternativeManager alternatives = AlternativeManager.getInstance();
		alternatives.init(true);

		monitor.subTask(Messages.LOADING_EXTENSION_REPOSITORIES);
		/* ExtRepository Manager *4 */
		logger.trace("\tInitializing extension repository manager.");
		ExtRepositoryManager extRepoManager = ExtRepositoryManager.getInstance();
		extRepoManager.init(true);

		monitor.subTask(Messages.CLEAN_UP_EXTENSION_REPOSITORIES_FROM_CACHE);
		/* Extension Cache folders cleaning-up */
		logger.trace("\tRemoving unused extension caches.");
		cleanUpExtensionCaches();

		monitor.subTask(Messages.LOADING_PAKCKAGE_INFORMATION);
		/* Package Manager *5 */
		logger.trace("\tInitializing package manager.");
		PackageManager.getInstance().init(true);
		ComponentManager.getInstance().init();

		/* Install Controller *6 */
		logger.trace("\tInitializing install controller.");
		InstallController instController = InstallController.getInstance();
		instController.init();
	}

	/**
	 * Keeps only cache entries whose name equals the id of a current extension with repository
	 * type "file"; every other entry is removed. For caches "a" and "b" with one current file
	 * extension "a", only "b" is removed.
	 */
	private static void cleanUpExtensionCaches() {
		ArrayList<ExtensionInformation> currentExtensions = ExtRepositoryManager.getInstance().getCurrentExtensions();
		ArrayList<String> extIds = new ArrayList<String>();
		for (ExtensionInformation extInfo : currentExtensions) {
			if (extInfo.getRepotype().equalsIgnoreCase("file")) {
				extIds.add(extInfo.getId());
			}
		}

		String cachePath = ExtRepositoryManager.getInstance().getExtCacheDirBySDK();
		File cacheDir = new File(cachePath);
		// File.list returns null when the path is not a readable directory, so both the existence
		// and the null check guard the loop.
		String[] list = cacheDir.list();
		if (cacheDir.exists() && list != null) {
			for (String id : list) {
				if (!extIds.contains(id)) {
					ExtRepositoryManager.getInstance().removeFromCache(id);
				}
			}
		}
	}

	/**
	 * Returns true only when an update is available and updateManager completes; any throwable is
	 * logged and startup continues as if no update were needed.
	 */
	private static boolean checkSelfUpdate() {
		SelfUpdater selfUpdater = SelfUpdater.getInstance();
		if (selfUpdater.canManagerUpdate()) {
			try {
				selfUpdater.updateManager();
			} catch (Throwable e) {
				logger.throwing(e);
				return false;
			}
			return true;
		}

		return false;
	}

	private static void finalizeUIMain() {
		// Extension data is written only when extensions are loaded and the installed path
		// contains a .info file.
		if (!ExtRepositoryManager.getInstance().getCurrentExtensions().isEmpty()
				&& new File(PathUtil.getFromInstalledPath(".info")).exists()) {
			ExtRepositoryManager.getInstance().writeToFile();
		}

		PathUtil.cleanUpTempDownloadDirectory();

		Performance.setIMEndTime();
		Performance.printToLogFile();

		// Forced shutdown of the install controller's threads runs last, after temp cleanup and
		// performance logging.
		InstallController.getInstance().threadForceShutdown();
	}
}
