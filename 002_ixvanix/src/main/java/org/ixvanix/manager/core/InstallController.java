/*
 * Runs installs and uninstalls of SDK packages by handing each package to the download, install or
 * uninstall manager with its own per-package progress monitor, then polling those monitors every
 * 500 ms to fold their work into one weighted percentage and to stop every unfinished package on
 * the first error. A process is registered in the shared process queue when submitted to the
 * thread pool, waits in that queue before touching files, and is removed from it in a finally
 * block; a cancel spreads to dependent processes found through the queue. init() must run once
 * after getInstance() so the shortcut and sudo helper scripts exist on disk. The class also
 * removes a whole SDK, running remove scripts in dependency order, and bootstraps the untouchable
 * manager packages when nothing is installed.
 */
package org.ixvanix.manager.core;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.ixvanix.manager.core.Install.IInstallUninstallPackageProgressMonitor;
import org.ixvanix.manager.core.Install.InstallPackageManager;
import org.ixvanix.manager.core.Install.InstallProcess;
import org.ixvanix.manager.core.Install.InstallProcessQueue;
import org.ixvanix.manager.core.Install.InstallUninstallPackageProgressMonitor;
import org.ixvanix.manager.core.Install.PackageInstaller;
import org.ixvanix.manager.core.Install.PackageUninstaller;
import org.ixvanix.manager.core.Install.UninstallPackageManager;
import org.ixvanix.manager.core.Install.UninstallProcess;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.core.config.SDKInfo;
import org.ixvanix.manager.core.download.DownloadManager;
import org.ixvanix.manager.core.download.DownloadPackageProgressMonitor;
import org.ixvanix.manager.core.download.IDownloadPackageProgressMonitor;
import org.ixvanix.manager.core.model.Distribution;
import org.ixvanix.manager.core.model.ImageInformation;
import org.ixvanix.manager.core.nullmonitor.NullDownloadManagerMonitor;
import org.ixvanix.manager.core.nullmonitor.NullDownloadProgressMonitor;
import org.ixvanix.manager.core.nullmonitor.NullInstallUninstallPackageProgressMonitor;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.ErrorController.ErrorCode;
import org.ixvanix.manager.exception.IMShellCommandFail;
import org.ixvanix.manager.exception.ProgressLog;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.pkg.Component.InstallState;
import org.ixvanix.manager.pkg.ComponentManager;
import org.ixvanix.manager.pkg.PackageManager;
import org.ixvanix.manager.pkg.PackageSet;
import org.ixvanix.manager.pkg.PackageUtil;
import org.ixvanix.manager.util.Downloader;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.manager.util.PlatformUtil;
import org.ixvanix.manager.util.ShellParser;
import org.ixvanix.manager.util.ShellUtil;
import org.ixvanix.manager.util.ZipLibrary;

public class InstallController {
  private static final Logger logger = Log.getLogger(InstallController.class);
  /**
   * Per-platform weights for the progress phases: download and extract count during the download
   * wait, and copy, script and remove count during the install wait. Each SUM constant equals its
   * five factors added (Linux 84+7+1+5+0=97, Windows 60+22+0+16+12=110, macOS 63+13+10+13+2=101),
   * so a package that finishes every phase contributes its full size share.
   */
  private static final int DOWNLOAD_FACTOR_LINUX = 84;
  private static final int EXTRACT_FACTOR_LINUX = 7;
  private static final int COPY_FACTOR_LINUX = 1;
  private static final int SCRIPT_FACTOR_LINUX = 5;
  private static final int REMOVE_FACTOR_LINUX = 0;
  private static final int SUM_OF_FACTORS_LINUX = 97;
  private static final int DOWNLOAD_FACTOR_WINDOWS = 60;
  private static final int EXTRACT_FACTOR_WINDOWS = 22;
  private static final int COPY_FACTOR_WINDOWS = 0;
  private static final int SCRIPT_FACTOR_WINDOWS = 16;
  private static final int REMOVE_FACTOR_WINDOWS = 12;
  private static final int SUM_OF_FACTORS_WINDOWS = 110;
  private static final int DOWNLOAD_FACTOR_MACOS = 63;
  private static final int EXTRACT_FACTOR_MACOS = 13;
  private static final int COPY_FACTOR_MACOS = 10;
  private static final int SCRIPT_FACTOR_MACOS = 13;
  private static final int REMOVE_FACTOR_MACOS = 2;
  private static final int SUM_OF_FACTORS_MACOS = 101;
  /**
   * Lazily created by the synchronized getInstance(); every caller shares this one controller and
   * its process queue.
   */
  private static InstallController myInstance = null;
  private PackageManager packageManager;
  private static String WINDOWS_INSTALL_MANAGER_REMOVE_SCRIPT = "/res/desktop_directory/remove.vbs";
  private static String WINDOWS_MAKE_SHORTCUT_PATH = "/res/desktop_directory/makeshortcut.vbs";
  private static String WINDOWS_REMOVE_SHORTCUT_PATH = "/res/desktop_directory/removeshortcut.vbs";
  private static String LINUX_INSTALL_MANAGER_REMOVE_SCRIPT = "/res/desktop_directory/remove.sh";
  private static String LINUX_MAKE_SHORTCUT_PATH = "/res/desktop_directory/makeshortcut.sh";
  private static String LINUX_REMOVE_SHORTCUT_PATH = "/res/desktop_directory/removeshortcut.sh";
  private static String LINUX_TSUDO_PATH = "/res/desktop_directory/tsudo.sh";
  private static String MACOS_MAKE_SHORTCUT_PATH = "/res/desktop_directory/makeshortcut_macos.sh";
  private static String MACOS_REMOVE_SHORTCUT_PATH = "/res/desktop_directory/removeshortcut_macos.sh";
  /**
   * These three stay null until init() copies the scripts, and tSudoFile is only set on Linux; the
   * getters below turn null into an empty string.
   */
  private File makeShortCutFile = null;
  private File removeShortCutFile = null;
  private File tSudoFile = null;
  /**
   * Set once in the constructor and used as the parent directory of every copied helper script.
   */
  private String baseScriptDir = null;
  private boolean isCLIMode = false;
  /**
   * Static, so the flag is shared by all code in the process even though it is read through an
   * instance getter.
   */
  private static boolean automaticInstallation = false;
  private String userPassword = null;

  public static final int MAX_WORKING_THREADS = 15;
  /**
   * Every submitted install and uninstall process runs here, so at most 15 run at once; further
   * submissions wait in the pool's queue. The executor is static and is not recreated after
   * threadForceShutdown().
   */
  private static ExecutorService mainInstallThreadExecutor = Executors
      .newFixedThreadPool(MAX_WORKING_THREADS);
  /**
   * Shared record of the processes submitted through this controller; the cancel, pause and wait
   * logic all query it to find processes that depend on one another.
   */
  private InstallProcessQueue processQueue = new InstallProcessQueue();
  
  /**
   * Packages the manager needs for itself: uninstall drops them from its target set, and
   * checkAndInstallUntouchablePackage installs them when nothing is installed yet.
   */
  private ArrayList<String> untouchablePackageList = new ArrayList<String>();

  /**
   * Private so instances come only from getInstance(); it reads the package manager and installed
   * SDK path, so both must be ready before the first getInstance() call.
   */
  private InstallController() {
    packageManager = PackageManager.getInstance();
    // Script directory is keyed by the hash of the installed SDK path
    baseScriptDir = PathUtil.get(Config.getManagerConfigHome(), "builtin-scripts",
        Long.toString(SDKInfo.getInstalledPath().hashCode() & 0xFFFFFFFFL));

    untouchablePackageList.add("package-manager");
    untouchablePackageList.add("uninstaller");
    untouchablePackageList.add("package-manager-cli");
  }

  public static synchronized InstallController getInstance() {
    if (myInstance == null) {
      myInstance = new InstallController();
    }
    return myInstance;
  }

  /**
   * The order matters: leftover temp files go first, then the helper scripts are rewritten from
   * the jar, then a missing distribution id is filled in. Any UMException aborts the remaining
   * steps.
   */
  public void init() throws UMException {
    deleteTempFile();
    prepareBuiltInScriptFiles();
    refreshConfig();
  }

  /**
   * Only acts when the config has no distribution id; it looks the distribution up by its name and
   * saves the config only when a non-empty id is found, so an unknown name leaves the config
   * untouched.
   */
  private void refreshConfig() throws UMException {
    String distributionId = Config.getInstance().getConfigFile().getDistributionId();
    if (distributionId == null || distributionId.isEmpty()) {
      RepositoryManager instance = RepositoryManager.getInstance();
      Distribution distributionByName = instance.getDistributionByName(Config.getInstance().getConfigFile().getDistribution());
      if (distributionByName != null) {
        String id = distributionByName.getID();
        if (id != null && !id.isEmpty()) {
          Config.getInstance().getConfigFile().setDistributionId(id);
          Config.getInstance().saveConfig();
        }
      }
    }
  }

  /**
   * Both shortcut scripts are rewritten on every init, replacing whatever an earlier run left; the
   * sudo helper is only needed, and only copied, on Linux.
   */
  private void prepareBuiltInScriptFiles() throws UMException {
    logger.info("Copying Built-In scripts to " + baseScriptDir);
    copyMakeShortCutFile();
    copyRemoveShortCutFile();

    if (PlatformUtil.isLinux()) {
      copyTizenSudoFile();
    }
  }

  /**
   * Clears leftovers in the temp parent directory from earlier runs, matching entries by name
   * prefix only.
   */
  private void deleteTempFile() throws UMException {
    File tmpDir;
    try {
      tmpDir = new File(PathUtil.getTempFileParent());
    } catch (IOException e) {
      logger.throwing(e);
      throw new UMException(ErrorController.ErrorCode.CANNOT_CREATE_TEMP_FILE);
    }
    // listFiles returns null when the directory cannot be read, which is why the result is checked
    // before looping.
    File[] tmpFiles = tmpDir.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        // The filter returns true on the first matching prefix; found is false once the loop
        // finishes without a match.
        boolean found = false;
        String[] prefix = new String[] { "makeshortcut", "removeshortcut", "installmanager.repository", "Packages",
            "tizen_installmanager", "checkJavaInstallation", "install" };
        for (String pref : prefix) {
          found = name.startsWith(pref);
          if (found) {
            return true;
          }
        }
        return found;
      }
    });
    if (tmpFiles != null) {
      for (File f : tmpFiles) {
        // A failed delete, such as a non-empty directory that File.delete cannot remove, is only
        // logged and the loop goes on.
        if (!f.delete()) {
          logger.error("Fail to delete file ==> " + f);
        }
      }
    }
  }

  /**
   * Picks the file name and jar resource per platform; any platform that is not Linux, Windows or
   * macOS gets the Linux shell script.
   */
  private void copyMakeShortCutFile() throws UMException {
    String scriptResourcePath = null;
    if (PlatformUtil.isLinux()) {
      makeShortCutFile = new File(PathUtil.get(baseScriptDir, "makeshortcut.sh"));
      scriptResourcePath = LINUX_MAKE_SHORTCUT_PATH;
    } else if (PlatformUtil.isWindows()) {
      makeShortCutFile = new File(PathUtil.get(baseScriptDir, "makeshortcut.vbs"));
      scriptResourcePath = WINDOWS_MAKE_SHORTCUT_PATH;
    } else if (PlatformUtil.isMacOS()) {
      makeShortCutFile = new File(PathUtil.get(baseScriptDir, "makeshortcut.sh"));
      scriptResourcePath = MACOS_MAKE_SHORTCUT_PATH;
    } else {
      makeShortCutFile = new File(PathUtil.get(baseScriptDir, "makeshortcut.sh"));
      scriptResourcePath = LINUX_MAKE_SHORTCUT_PATH;
    }
    createScriptFileFromJarResourcePath(makeShortCutFile, scriptResourcePath);
  }

  /**
   * Same platform choice as copyMakeShortCutFile, with the remove-shortcut script; unknown
   * platforms fall back to the Linux script.
   */
  private void copyRemoveShortCutFile() throws UMException {
    String scriptResourcePath = null;
    if (PlatformUtil.isLinux()) {
      removeShortCutFile = new File(PathUtil.get(baseScriptDir, "removeshortcut.sh"));
      scriptResourcePath = LINUX_REMOVE_SHORTCUT_PATH;
    } else if (PlatformUtil.isWindows()) {
      removeShortCutFile = new File(PathUtil.get(baseScriptDir, "removeshortcut.vbs"));
      scriptResourcePath = WINDOWS_REMOVE_SHORTCUT_PATH;
    } else if (PlatformUtil.isMacOS()) {
      removeShortCutFile = new File(PathUtil.get(baseScriptDir, "removeshortcut.sh"));
      scriptResourcePath = MACOS_REMOVE_SHORTCUT_PATH;
    } else {
      removeShortCutFile = new File(PathUtil.get(baseScriptDir, "removeshortcut.sh"));
      scriptResourcePath = LINUX_REMOVE_SHORTCUT_PATH;
    }
    createScriptFileFromJarResourcePath(removeShortCutFile, scriptResourcePath);
  }

  private void copyTizenSudoFile() throws UMException {
    tSudoFile = new File(PathUtil.get(baseScriptDir, "tsudo.sh"));
    createScriptFileFromJarResourcePath(tSudoFile, LINUX_TSUDO_PATH);
  }

  /**
   * Replaces outputFile with the bytes of a jar resource and marks it executable. If an old file
   * exists and cannot be removed, the method returns without error, leaving the old file in place,
   * and the getters still return its path.
   */
  private void createScriptFileFromJarResourcePath(File outputFile, String resourcePath) throws UMException {
    if (outputFile.exists()) {
      if (!PathUtil.remove(outputFile)) {
        logger.warn("Failed to remove old script file. Skipped creating script file. " + outputFile.getPath());
        return;
      }
    }

    File parentDir = outputFile.getParentFile();
    // The per-SDK script directory may not exist on first run; mkdirs also creates any missing
    // parents.
    if (!parentDir.exists()) {
      parentDir.mkdirs();
    }

    try {
      PathUtil.writeFileFromInputStream(PathUtil.getResourceAsStream(resourcePath), outputFile);
    } catch (IOException e) {
      logger.throwing(e);
      throw new UMException(ErrorCode.FAILED_TO_CREATE_SHORTCUT_SCRIPT_FILE, e);
    }
    // A write that returns without error but leaves no file is still treated as failure; the
    // result of setExecutable is not checked.
    if (outputFile.exists()) {
      outputFile.setExecutable(true);
    } else {
      logger.error("Output script file does not exist! : " + outputFile.getPath());
      throw new UMException(ErrorCode.FAILED_TO_CREATE_SHORTCUT_SCRIPT_FILE, outputFile.getPath());
    }
  }

  /**
   * Returns an empty string, not null, when the script was never copied, such as before init() or
   * on a platform other than Linux.
   */
  public String getTSudoPath() {
    if (tSudoFile == null) {
      return "";
    }
    return tSudoFile.getAbsolutePath();
  }

  public String getMakeShortCutPath() {
    if (makeShortCutFile == null) {
      return "";
    }
    return makeShortCutFile.getAbsolutePath();
  }

  public String getRemoveShortCutPath() {
    if (removeShortCutFile == null) {
      return "";
    }
    return removeShortCutFile.getAbsolutePath();
  }

  /**
   * Public entry for a list of meta packages: an empty or null list returns true at once,
   * otherwise the names are expanded to the installable package set and handed to the private
   * install.
   */
  public boolean install(String selectedItemKey, List<String> metaPkgNames, ICommonProgressMonitor monitor) throws UMException {
    logger.info("======== Start Installing ========");
    logger.info("Selected package list => " + metaPkgNames);
    logger.info("target path => " + SDKInfo.getInstalledPath());

    if (metaPkgNames == null || metaPkgNames.size() == 0) {
      logger.trace("\tNothing to install.");
      return true;
    }

    PackageSet installablePackages = packageManager.getInstallablePackagesOfMetaPackageNames(metaPkgNames);

    org.ixvanix.manager.pkg.Package mainMetaPkg = packageManager.getPackageByName(selectedItemKey);
    // When the selected item is an extension package, non-extension packages that are already
    // installed are dropped from the set, so installing an extension does not reinstall or update
    // the base packages it pulls in.
    if ((mainMetaPkg != null) && (mainMetaPkg.isExtensionPackage())) {
      PackageSet installedPkgs = packageManager.getInstalledPackages();
      // The loop walks a clone because it removes from installablePackages while iterating.
      for (org.ixvanix.manager.pkg.Package iPkg : (PackageSet) installablePackages.clone()) {
        if (!iPkg.isExtensionPackage()) {
          if (installedPkgs.hasPackageByName(iPkg.getPackageName())) {
            installablePackages.remove(iPkg);
          }
        }
      }
    }
    return install(selectedItemKey, installablePackages, monitor);
  }

  /**
   * Installs every installable package of one component and afterwards records the installed
   * snapshot. The finally block always updates the component's state and refreshes all components,
   * so the view stays consistent on both success and failure.
   */
  public void install(Component component, ICommonProgressMonitor monitor) throws UMException {
    monitor.beginTask("Installing", 100);

    logger.info("======== Start Installing ========");
    logger.info("Target Component => " + component.getPackageName());

    PackageSet targetPkgs = ComponentManager.getInstance().getInstallablePackagesOfComponent(component);
    boolean bResult = true;
    try {
      monitor.setProgress("The target packages to install:\n" + targetPkgs);
      install(component.getPackageName(), targetPkgs, monitor);
      monitor.setProgress("Updating the installed snapshot information...");
      updateConfiguration();
    } catch (UMException e) {
      bResult = false;
      throw e;
    } finally {
      // On success the component is set to UNINSTALL, the state that uninstall(Component) reverses
      // by setting INSTALL. On failure the monitor's error is kept on the component and its state
      // is recalculated from what actually got installed.
      if (bResult) {
        component.setInstallState(InstallState.UNINSTALL);
      } else {
        component.setError(monitor.getError());
        monitor.setProgress("Recalculating the install state by failure...");
        component.setInstallState(ComponentManager.getInstance().calculateInstallState(component));
      }
      monitor.setProgress("Refreshing the install state of other packages...");
      ComponentManager.getInstance().refresh();
    }
  }

  /**
   * Maps a low-level error to one the user sees, keeping cancel and failure apart. For an install,
   * existing cancel codes pass through unchanged; for an update they become the UPDATING codes
   * carrying only the additional message. Example: an update canceled by the user becomes
   * UPDATING_CANCELED_BY_USER with no cause attached, while any other non-cancel error becomes
   * FAILED_TO_UPDATE wrapping the original.
   */
  private UMException wrapExceptionWithGeneralInstallException(UMException e, boolean isUpdate) {
    ErrorCode errCode = e.getErrorCode();
    if (!isUpdate) {
      if (errCode == ErrorCode.INSTALLATION_CANCELED_BY_USER || errCode == ErrorCode.INSTALLATION_CANCELED_BY_FAILURE) {
        return e;
      } else if (e.isCancelException()) {
        return new UMException(ErrorController.ErrorCode.INSTALLATION_CANCELED_BY_FAILURE, e);
      } else {
        return new UMException(ErrorCode.FAILED_TO_INSTALL, e);
      }
    } else {
      if (errCode == ErrorCode.INSTALLATION_CANCELED_BY_USER) {
        return new UMException(ErrorCode.UPDATING_CANCELED_BY_USER, e.getAdditionalMessage());
      } else if (errCode == ErrorCode.INSTALLATION_CANCELED_BY_FAILURE) {
        return new UMException(ErrorCode.UPDATING_CANCELED_BY_FAILURE, e.getAdditionalMessage());
      } else if (e.isCancelException()) {
        return new UMException(ErrorController.ErrorCode.UPDATING_CANCELED_BY_FAILURE, e);
      } else {
        return new UMException(ErrorCode.FAILED_TO_UPDATE, e);
      }
    }
  }

  /**
   * Steps in order: download every target package, wait in the process queue, uninstall old
   * versions of updatable packages one by one on this thread, then install all packages and wait.
   * Downloads are requested before waiting in the queue, so they run while other processes are
   * still working.
   */
  private boolean install(String selectedItemKey, PackageSet targetPkgs, ICommonProgressMonitor monitor) throws UMException {
    /* Download Packages */
    boolean isUpdate = false;
    try {
      checkCancelInstallation(selectedItemKey, monitor, null);
      // Both totals are computed once and used as denominators for the per-package progress
      // shares.
      long totalDownloadSize = PackageManager.getTotalDownloadSize(targetPkgs);
      long totalInstallSize = PackageManager.getTotalInstallSize(targetPkgs);
      monitor.setProgress("Start to download the target packages.");
      HashMap<org.ixvanix.manager.pkg.Package, IDownloadPackageProgressMonitor> pkgToMonitor = requestToDownloadInstallablePackages(targetPkgs, monitor);
      monitor.setProgress("Waiting for finishing the downloads of the packages...");
      waitForDownloadingPackagesDone(selectedItemKey, monitor, pkgToMonitor, totalDownloadSize);
      processQueue.waitForProcessQueue(selectedItemKey, monitor);
      checkCancelInstallation(selectedItemKey, monitor, null);
      // After this point the process reports itself as not cancelable, so the cancel-list methods
      // below no longer offer it; the removal and install steps that follow run to completion or
      // fail.
      monitor.setCancelable(false);
      /* Remove existing versions of updatable packages */
      for (org.ixvanix.manager.pkg.Package pkg : targetPkgs) {
        if (packageManager.isInstalledPackage(pkg) && packageManager.isUpdatable(pkg)) {
          isUpdate = true;
          monitor.setProgress("Removing the existing package for update.");
          PackageUninstaller pu = new PackageUninstaller();
          IInstallUninstallPackageProgressMonitor iupm = new InstallUninstallPackageProgressMonitor(pkg,
              new UMNullProgressMonitor() {
                @Override
                public void setProgress(String msg, ProgressLog.LogType type) {
                  monitor.setProgress(msg);
                }
              });
          pu.uninstall(pkg, iupm);
        }
      }

      /* Install Packages */
      monitor.setProgress("Start to install the target packages.");
      HashMap<org.ixvanix.manager.pkg.Package, InstallUninstallPackageProgressMonitor> pkgToInstallMonitor = requestToInstallInstallablePackages(
          targetPkgs, monitor);
      monitor.setProgress("Waiting for finishing the installations of the packages...");

      waitForInstallingPackagesDone(monitor, pkgToInstallMonitor, totalInstallSize);
    } catch (UMException e) {
      // The wrapped exception is stored on the monitor before being thrown, so the finally block
      // and callers such as install(Component) can read it from there.
      UMException ex = wrapExceptionWithGeneralInstallException(e, isUpdate);
      monitor.setError(ex);
      throw ex;
    } finally {
      // Writes the error message and its full stack trace into the monitor's progress log as ERROR
      // entries, so a user interface reading the log sees them.
      if (monitor.getError() != null) {
        monitor.setProgress(monitor.getError().getMessage(), ProgressLog.LogType.ERROR);
        StringWriter sw = new StringWriter();
        monitor.getError().printStackTrace(new PrintWriter(sw));
        monitor.setProgress(sw.toString(), ProgressLog.LogType.ERROR);
      }
      // Runs on success and failure alike; removing this process from the queue here means the
      // entry added at submission never outlives the run.
      PackageUtil.uninstallDisconnectedPackages();
      processQueue.removeProcessQueue(monitor);
    }
    return true;
  }

  /**
   * Collects the processes to cancel together with this one: every process the queue reports as
   * reverse-dependent on selectedItemKey, plus, when the monitor is in a group and has no error,
   * each other uncanceled group member whose own reverse dependents all lie inside the group.
   * Example: if group member B has a dependent C outside the group, B is skipped, because
   * canceling B would also affect C.
   */
  private ArrayList<ICommonProgressMonitor> getDependentMonitorsToCancelInstalling(String selectedItemKey, ICommonProgressMonitor monitor) {
    ArrayList<ICommonProgressMonitor> result = new ArrayList<ICommonProgressMonitor>();
    for (ICommonProgressMonitor monitor1 : processQueue.getReverseDependentInstallingProgressMonitors(selectedItemKey)) {
      // The contains check keeps each monitor once even if the queue reports it twice.
      if (!result.contains(monitor1)) {
        result.add(monitor1);
      }
    }
    if (monitor.getMonitorGroup() != null && monitor.getError() == null) {
      for (ICommonProgressMonitor monitor1 : monitor.getMonitorGroup()) {
        if ((monitor1 != monitor) && !result.contains(monitor1) && !monitor1.isCanceled()) {
          boolean existExternalDep = false;
          ArrayList<ICommonProgressMonitor> depMonitors = processQueue.getReverseDependentInstallingProgressMonitors(monitor1);
          for (ICommonProgressMonitor depMonitor : depMonitors) {
            if (!monitor.getMonitorGroup().contains(depMonitor)) {
              existExternalDep = true;
              break;
            }
          }
          if (!existExternalDep) {
            result.add(monitor1);
          }
        }
      }
    }
    return result;
  }

  /**
   * Builds a comma-separated list of display names of the other processes that canceling this one
   * would also cancel; monitors that are not cancelable or already canceled are left out. Example:
   * two such processes give "A, B"; none gives an empty string.
   */
  public String getCancelListFromInstalling(String selectedItemKey, ICommonProgressMonitor monitor) throws UMException {
    String componentNames = "";
    ArrayList<ICommonProgressMonitor> cancelMonitors = getDependentMonitorsToCancelInstalling(selectedItemKey, monitor);
    if (!cancelMonitors.isEmpty()) {
      for (ICommonProgressMonitor monitor1 : cancelMonitors) {
        if ((monitor != monitor1) && monitor1.isCancelable() && !monitor1.isCanceled()) {
          if (!componentNames.isEmpty()) {
            componentNames += ", ";
          }
          componentNames += processQueue.getProcessDisplayNameByMonitor(monitor1);
        }
      }
    }
    return componentNames;
  }

  /**
   * Same selection as getCancelListFromInstalling but returns the components instead of display
   * names.
   */
  public ArrayList<Component> getCancelComponentListFromInstalling(String selectedItemKey, ICommonProgressMonitor monitor)
      throws UMException {
    ArrayList<Component> list = new ArrayList<Component>();
    ArrayList<ICommonProgressMonitor> cancelMonitors = getDependentMonitorsToCancelInstalling(selectedItemKey, monitor);
    if (!cancelMonitors.isEmpty()) {
      for (ICommonProgressMonitor monitor1 : cancelMonitors) {
        if ((monitor != monitor1) && monitor1.isCancelable() && !monitor1.isCanceled()) {
          list.add(monitor1.getComponent());
        }
      }
    }
    return list;
  }

  /**
   * Uninstall counterpart of getCancelListFromInstalling; unlike it, this one throws the monitor's
   * stored error, when it is a UMException, after building the list.
   */
  public String getCancelListFromUninstalling(String selectedItemKey, ICommonProgressMonitor monitor) throws UMException {
    String componentNames = "";
    ArrayList<ICommonProgressMonitor> cancelMonitors = getDependentMonitorsToCancelUninstalling(selectedItemKey, monitor);
    if (!cancelMonitors.isEmpty()) {
      for (ICommonProgressMonitor monitor1 : cancelMonitors) {
        if ((monitor != monitor1) && monitor1.isCancelable() && !monitor1.isCanceled()) {
          if (!componentNames.isEmpty()) {
            componentNames += ", ";
          }
          componentNames += processQueue.getProcessDisplayNameByMonitor(monitor1);
        }
      }
    }
    if ((monitor.getError() != null) && (monitor.getError() instanceof UMException)) {
      throw (UMException) monitor.getError();
    }
    return componentNames;
  }

  /**
   * Same selection as getCancelListFromUninstalling, returning components, and it also throws the
   * monitor's stored UMException.
   */
  public ArrayList<Component> getCancelComponentListFromUninstalling(String selectedItemKey, ICommonProgressMonitor monitor)
      throws UMException {
    ArrayList<Component> list = new ArrayList<Component>();
    ArrayList<ICommonProgressMonitor> cancelMonitors = getDependentMonitorsToCancelUninstalling(selectedItemKey, monitor);
    if (!cancelMonitors.isEmpty()) {
      for (ICommonProgressMonitor monitor1 : cancelMonitors) {
        if ((monitor != monitor1) && monitor1.isCancelable() && !monitor1.isCanceled()) {
          list.add(monitor1.getComponent());
        }
      }
    }
    if ((monitor.getError() != null) && (monitor.getError() instanceof UMException)) {
      throw (UMException) monitor.getError();
    }
    return list;
  }

  /**
   * Does nothing unless this monitor is canceled; otherwise it always throws. Other cancelable
   * dependents are marked canceled with INSTALLATION_CANCELED_BY_FAILURE naming selectedItemKey,
   * which is the error they throw when they next run this check. The process the user canceled
   * throws its own stored error if any, else INSTALLATION_CANCELED_BY_USER.
   */
  private void checkCancelInstallation(String selectedItemKey, ICommonProgressMonitor monitor,
      HashMap<org.ixvanix.manager.pkg.Package, IDownloadPackageProgressMonitor> pkgToMonitor) throws UMException {
    if (monitor.isCanceled()) {
      ArrayList<ICommonProgressMonitor> cancelMonitors = getDependentMonitorsToCancelInstalling(selectedItemKey, monitor);
      if (!cancelMonitors.isEmpty()) {
        String componentNames = "";
        for (ICommonProgressMonitor monitor1 : cancelMonitors) {
          if ((monitor != monitor1) && monitor1.isCancelable() && !monitor1.isCanceled()) {
            if (!componentNames.isEmpty()) {
              componentNames += ", ";
            }
            // The progress message uses each process's queue key, while the cancel-list methods
            // use display names.
            componentNames += processQueue.getProcessKeyByMonitor(monitor1);
            monitor1.setCanceled(true);
            monitor1.setError(new UMException(ErrorCode.INSTALLATION_CANCELED_BY_FAILURE, selectedItemKey));
          }
        }
        if (!componentNames.isEmpty()) {
          monitor.setProgress("Sent 'cancel' signal to other working processes... " + componentNames);
        }
      }

      // All download monitors are flagged first and only then awaited, so the downloads wind down
      // in parallel; the wait polls every 500 ms with no time limit and ignores interrupts.
      if (pkgToMonitor != null) {
        for (org.ixvanix.manager.pkg.Package pkg : pkgToMonitor.keySet()) {
          IDownloadPackageProgressMonitor dmProgressMonitor = pkgToMonitor.get(pkg);
          dmProgressMonitor.setCanceled(true);
        }
        for (org.ixvanix.manager.pkg.Package pkg : pkgToMonitor.keySet()) {
          IDownloadPackageProgressMonitor dmProgressMonitor = pkgToMonitor.get(pkg);
          while (!dmProgressMonitor.getDone()) {
            try {
              Thread.sleep(500);
            } catch (InterruptedException e) {
              logger.throwing(e);
            }
          }
        }
      }
      if ((monitor.getError() != null) && (monitor.getError() instanceof UMException)) {
        throw (UMException) monitor.getError();
      }
      throw new UMException(ErrorController.ErrorCode.INSTALLATION_CANCELED_BY_USER);
    }
  }

  /**
   * Returns how many other cancelable, uncanceled dependent processes exist while this monitor is
   * paused, and 0 when it is not paused; a non-zero count keeps the download wait loop from
   * finishing. It also throws the monitor's stored UMException when paused.
   */
  private int checkPauseInstallation(String selectedItemKey, ICommonProgressMonitor monitor,
      HashMap<org.ixvanix.manager.pkg.Package, IDownloadPackageProgressMonitor> pkgToMonitor) throws UMException {
    int retCnt = 0;
    if (monitor.isPause()) {
      ArrayList<ICommonProgressMonitor> cancelMonitors = getDependentMonitorsToCancelInstalling(selectedItemKey, monitor);
      if (!cancelMonitors.isEmpty()) {
        String componentNames = "";
        for (ICommonProgressMonitor monitor1 : cancelMonitors) {
          if ((monitor != monitor1) && monitor1.isCancelable() && !monitor1.isCanceled()) {
            if (!componentNames.isEmpty()) {
              componentNames += ", ";
            }
            retCnt++;
            componentNames += processQueue.getProcessKeyByMonitor(monitor1);
          }
        }
      }
      if ((monitor.getError() != null) && (monitor.getError() instanceof UMException)) {
        throw (UMException) monitor.getError();
      }
    }
    return retCnt;
  }

  /**
   * Gives each package its own download monitor attached to the overall monitor and requests the
   * download with the whole target set; the returned map lets the wait loop poll every request.
   */
  private HashMap<org.ixvanix.manager.pkg.Package, IDownloadPackageProgressMonitor> requestToDownloadInstallablePackages(
      PackageSet targetPkgs, ICommonProgressMonitor monitor) {

    HashMap<org.ixvanix.manager.pkg.Package, IDownloadPackageProgressMonitor> result = new HashMap<org.ixvanix.manager.pkg.Package, IDownloadPackageProgressMonitor>();

    DownloadManager downloadManager = DownloadManager.getInstance();

    for (org.ixvanix.manager.pkg.Package pkg : targetPkgs) {
      IDownloadPackageProgressMonitor dmProgressMonitor = new DownloadPackageProgressMonitor(pkg, monitor);
      result.put(pkg, dmProgressMonitor);
      downloadManager.requestDownloadPackage(pkg, targetPkgs, SDKInfo.getInstalledPath(), dmProgressMonitor, Config.getInstance());
    }
    return result;
  }

  /**
   * Polls every 500 ms until all downloads report done without error and no pause holds the
   * process. Each pass first runs the cancel and pause checks, then sums each package's weighted
   * share into one value passed to monitor.worked as the total for the download phase.
   */
  private void waitForDownloadingPackagesDone(String selectedItemKey, ICommonProgressMonitor monitor,
      HashMap<org.ixvanix.manager.pkg.Package, IDownloadPackageProgressMonitor> pkgToMonitor, long totalDownloadSize)
      throws UMException {
    try {
      // Fixed at the number of requested packages; the loop ends only when that many report
      // success in a single pass.
      int monitorCount = pkgToMonitor.values().size();

      while (true) {
        checkCancelInstallation(selectedItemKey, monitor, pkgToMonitor);
        int pauseCnt = checkPauseInstallation(selectedItemKey, monitor, pkgToMonitor);

        int successCount = 0;
        double progress = 0.0;
        for (org.ixvanix.manager.pkg.Package pkg : pkgToMonitor.keySet()) {
          IDownloadPackageProgressMonitor dmProgressMonitor = pkgToMonitor.get(pkg);
          // The first finished download carrying an error ends the wait; the outer catch then
          // cancels every download still running.
          if (dmProgressMonitor.getDone()) {
            Exception err = dmProgressMonitor.getError();
            if (err != null) {
              // Cancel the whole installation process.
              throw err;
            } else {
              successCount++;
            }
          }

          // Unfinished packages still add their partial progress, so the bar moves while downloads
          // run.
          progress += calculateProgressValueOfDownloadExtract(pkg, totalDownloadSize, dmProgressMonitor);
        }
        int percent = (int) Math.floor(progress);
        monitor.worked(percent);

        if (monitorCount == successCount && pauseCnt == 0) {
          logger.trace("Download done");
          // All packages are downloaded properly!
          return;
        } else {
          try {
            Thread.sleep(500);
            continue;
          } catch (InterruptedException e) {
            continue;
          }
        }
      }
    } catch (Exception e) {
      // Stop all threads.
      for (org.ixvanix.manager.pkg.Package pkg : pkgToMonitor.keySet()) {
        IDownloadPackageProgressMonitor dmProgressMonitor = pkgToMonitor.get(pkg);
        if (!dmProgressMonitor.getDone()) {
          dmProgressMonitor.setCanceled(true);
        }
      }
      if (e instanceof UMException) {
        throw (UMException) e;
      } else {
        throw new UMException(ErrorCode.FAILED_TO_DOWNLOAD_PACKAGE_FILE, e);
      }
    }
  }

  /**
   * One install monitor per package, attached to the overall monitor, with the install request
   * going to the shared install manager; unlike downloads, the request does not receive the whole
   * target set.
   */
  private HashMap<org.ixvanix.manager.pkg.Package, InstallUninstallPackageProgressMonitor> requestToInstallInstallablePackages(
      PackageSet targetPkgs, ICommonProgressMonitor monitor) {

    HashMap<org.ixvanix.manager.pkg.Package, InstallUninstallPackageProgressMonitor> result = new HashMap<org.ixvanix.manager.pkg.Package, InstallUninstallPackageProgressMonitor>();

    InstallPackageManager installPackageManager = InstallPackageManager.getInstance();

    for (org.ixvanix.manager.pkg.Package pkg : targetPkgs) {
      InstallUninstallPackageProgressMonitor dmProgressMonitor = new InstallUninstallPackageProgressMonitor(pkg, monitor);
      result.put(pkg, dmProgressMonitor);
      installPackageManager.requestInstallPackage(pkg, SDKInfo.getInstalledPath(), dmProgressMonitor, Config.getInstance());
    }
    return result;
  }

  /**
   * Polls every 500 ms until every package is installed, adding the install-phase progress to the
   * value the monitor held before this phase, so the bar continues from where downloads left it.
   * No cancel check runs here, in line with setCancelable(false) being called before this phase.
   */
  private void waitForInstallingPackagesDone(ICommonProgressMonitor monitor,
      HashMap<org.ixvanix.manager.pkg.Package, InstallUninstallPackageProgressMonitor> pkgToInstallMonitor,
      long totalInstallSize) throws UMException {
    int monitorCount = pkgToInstallMonitor.values().size();
    int prevProgress = monitor.getWorked();
    Exception err = null;

    while (true) {
      int successCount = 0;
      double progress = 0.0;

      for (org.ixvanix.manager.pkg.Package pkg : pkgToInstallMonitor.keySet()) {
        InstallUninstallPackageProgressMonitor installPackageProgressMonitor = pkgToInstallMonitor.get(pkg);
        if (!installPackageProgressMonitor.getDone()) {
          progress += calculateProgressValueOfInstall(pkg, totalInstallSize, installPackageProgressMonitor);
          continue;
        }
        // err is kept across passes; it is only set from finished packages, and the first failure
        // ends the pass and leads to the throw below.
        err = installPackageProgressMonitor.getError();
        if (err == null) {
          successCount++;
          // This runs on every polling pass for each finished package, not once, since passes
          // recount all packages from the start.
          DownloadManager.getInstance().packageIsInstalled(pkg);
          progress += calculateProgressValueOfInstall(pkg, totalInstallSize, installPackageProgressMonitor);
        } else {
          break;
        }

      } // End for loop

      if (err == null) {
        int percent = (int) Math.floor(progress);
        monitor.worked(prevProgress + percent);

        if (monitorCount != successCount) {
          try {
            Thread.sleep(500);
          } catch (InterruptedException e) {
            continue;
          }
        } else {
          logger.trace("Install done");
          break;
        }
      } else {
        // Stop all threads.
        for (org.ixvanix.manager.pkg.Package pkg : pkgToInstallMonitor.keySet()) {
          InstallUninstallPackageProgressMonitor installPackageProgressMonitor = pkgToInstallMonitor.get(pkg);
          if (!installPackageProgressMonitor.getDone()) {
            installPackageProgressMonitor.setCanceled(true);
          }
        }
        if (err instanceof UMException) {
          throw (UMException) err;
        } else {
          throw new UMException(ErrorCode.FAILED_TO_INSTALL, err);
        }
      }
    } // End while loop
  }

  /**
   * Returns one package's share of the download phase as a percentage-style value: its fraction of
   * the total download size times the weighted download and extract progress. Example on Linux: a
   * package of size 50 out of 100 with download worked 100 and extract worked 0 gives 0.5 *
   * (84/97*100) ≈ 43.3.
   */
  private double calculateProgressValueOfDownloadExtract(org.ixvanix.manager.pkg.Package pkg, long totalDownloadSize,
      IDownloadPackageProgressMonitor downloadMonitor) {
    int downloadFactor = 0;
    int extractFactor = 0;

    int sumOfFactors = 0;

    if (PlatformUtil.isWindows()) {
      downloadFactor = DOWNLOAD_FACTOR_WINDOWS;
      extractFactor = EXTRACT_FACTOR_WINDOWS;
      sumOfFactors = SUM_OF_FACTORS_WINDOWS;
    } else if (PlatformUtil.isMacOS()) {
      downloadFactor = DOWNLOAD_FACTOR_MACOS;
      extractFactor = EXTRACT_FACTOR_MACOS;
      sumOfFactors = SUM_OF_FACTORS_MACOS;
    } else {
      downloadFactor = DOWNLOAD_FACTOR_LINUX;
      extractFactor = EXTRACT_FACTOR_LINUX;
      sumOfFactors = SUM_OF_FACTORS_LINUX;
    }

    // A zero totalDownloadSize makes this a floating-point division, giving infinity or NaN
    // instead of an exception.
    double pkgRatio = 1.0 * pkg.getPackageSize() / totalDownloadSize;
    double downloadRatio = 1.0 * downloadFactor / sumOfFactors * downloadMonitor.getDownloadWorked();
    double extractRatio = 1.0 * extractFactor / sumOfFactors * downloadMonitor.getExtractWorked();
    double result = pkgRatio * (downloadRatio + extractRatio);
    return result;
  }

  /**
   * Install-phase share of one package, weighted by uncompressed size. Example on Windows: a
   * package of uncompressed size 30 out of 60 with all three phases worked at 100 gives 0.5 *
   * (0+16+12)/110*100 ≈ 12.7.
   */
  private double calculateProgressValueOfInstall(org.ixvanix.manager.pkg.Package pkg, long totalInstallSize,
      InstallUninstallPackageProgressMonitor installPackageProgressMonitor) {
    int copyFactor = 0;
    int scriptFactor = 0;
    int removeFactor = 0;

    int sumOfFactors = 0;

    if (PlatformUtil.isWindows()) {
      copyFactor = COPY_FACTOR_WINDOWS;
      scriptFactor = SCRIPT_FACTOR_WINDOWS;
      removeFactor = REMOVE_FACTOR_WINDOWS;
      sumOfFactors = SUM_OF_FACTORS_WINDOWS;
    } else if (PlatformUtil.isMacOS()) {
      copyFactor = COPY_FACTOR_MACOS;
      scriptFactor = SCRIPT_FACTOR_MACOS;
      removeFactor = REMOVE_FACTOR_MACOS;
      sumOfFactors = SUM_OF_FACTORS_MACOS;
    } else {
      copyFactor = COPY_FACTOR_LINUX;
      scriptFactor = SCRIPT_FACTOR_LINUX;
      removeFactor = REMOVE_FACTOR_LINUX;
      sumOfFactors = SUM_OF_FACTORS_LINUX;
    }

    double pkgRatio = 1.0 * pkg.getUncompressedPackageSize() / totalInstallSize;
    double moveRatio = 1.0 * copyFactor / sumOfFactors * installPackageProgressMonitor.getmoveFilesWorked();
    double scriptRatio = 1.0 * scriptFactor / sumOfFactors * installPackageProgressMonitor.getRunScriptWorked();
    double removeRatio = 1.0 * removeFactor / sumOfFactors * installPackageProgressMonitor.getRemoveOlddWorked();

    double result = pkgRatio * (moveRatio + scriptRatio + removeRatio);
    return result;
  }

  /**
   * The download path is temp download directory / URL-encoded base URL / package file name. URL
   * encoding turns slashes and colons into %2F and %3A, so each repository maps to one directory
   * and files of the same name from different repositories do not collide.
   */
  public String getDownloadTargetPath(org.ixvanix.manager.pkg.Package pkg) {
    String repository = pkg.getBaseURL().toString();
    String encodeRepository = null;
    try {
      encodeRepository = URLEncoder.encode(repository, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      logger.throwing(e);
      return encodeRepository;
    }
    return PathUtil.get(Config.getTempDownloadDirectory(), encodeRepository, pkg.getFileName());
  }

  /**
   * Static, so it can run without init(): it copies the platform remove script from the jar to a
   * temp file and runs it. On macOS there is no script and nothing happens; every failure is
   * logged and swallowed.
   */
  public static void removeShortcutMenu() {
    File removeScript;
    try {
      removeScript = getRemoveScript();
    } catch (IOException e1) {
      logger.throwing(e1);
      return;
    }
    if (removeScript == null) {
      return;
    }
    removeScript.setExecutable(true);
    try {
      ShellUtil.executeScript(removeScript, null, new ShellParser());
    } catch (IMShellCommandFail e) {
      logger.error("Cannot execute InstallManager's remove script.");
      logger.throwing(e);
    } catch (UMException e) {
      logger.throwing(e);
    }
  }

  /**
   * Returns a fresh temp copy of the jar resource named with the im_remove prefix; unknown
   * platforms fall back to the Linux shell script, and macOS returns null.
   */
  private static File getRemoveScript() throws IOException {
    if (PlatformUtil.isLinux()) {
      return PathUtil.getTempFileFromResource(LINUX_INSTALL_MANAGER_REMOVE_SCRIPT, "im_remove", ".sh");
    } else if (PlatformUtil.isWindows()) {
      return PathUtil.getTempFileFromResource(WINDOWS_INSTALL_MANAGER_REMOVE_SCRIPT, "im_remove", ".vbs");
    } else if (PlatformUtil.isMacOS()) {
      return null; // No remove script on macOS.
    } else {
      return PathUtil.getTempFileFromResource(LINUX_INSTALL_MANAGER_REMOVE_SCRIPT, "im_remove", ".sh");
    }
  }

  /**
   * Uninstalls the installed package of one component. As with install(Component), the finally
   * block always sets the state: INSTALL on success, otherwise the monitor's error is kept and the
   * state recalculated, followed by a refresh of all components.
   */
  public void uninstall(Component component, boolean doCleanUp, ICommonProgressMonitor monitor) throws UMException {
    monitor.beginTask("Uninstalling", 100);

    logger.info("======== Start Uninstalling ========");
    logger.info("Target Component => " + component.getPackageName());
    logger.info("target path => " + SDKInfo.getInstalledPath());
    boolean bResult = true;
    try {
      PackageSet targetMetaPkgs = new PackageSet();
      targetMetaPkgs.add(component.getInstalledPackage());

      uninstall(targetMetaPkgs, doCleanUp, monitor, component.getPackageName());
    } catch (UMException e) {
      bResult = false;
      throw e;
    } finally {
      if (bResult) {
        component.setInstallState(InstallState.INSTALL);
      } else {
        component.setError(monitor.getError());
        component.setInstallState(ComponentManager.getInstance().calculateInstallState(component));
      }
      ComponentManager.getInstance().refresh();
    }
  }

  /**
   * Cancel codes pass through unchanged, any other cancel-type exception becomes
   * UNINSTALLATION_CANCELED_BY_FAILURE, and everything else is wrapped as FAILED_TO_UNINSTALL.
   */
  private UMException wrapExceptionWithGeneralUninstallException(UMException e) {
    ErrorCode errCode = e.getErrorCode();
    if (errCode == ErrorCode.UNINSTALLATION_CANCELED_BY_USER || errCode == ErrorCode.UNINSTALLATION_CANCELED_BY_FAILURE) {
      return e;
    } else if (e.isCancelException()) {
      return new UMException(ErrorController.ErrorCode.UNINSTALLATION_CANCELED_BY_FAILURE, e);
    } else {
      return new UMException(ErrorCode.FAILED_TO_UNINSTALL, e);
    }
  }

  /**
   * Checks for cancel both before and after waiting in the process queue, since the wait can be
   * long and the user may cancel during it; after the second check the process is no longer
   * cancelable.
   */
  private void uninstall(PackageSet targetMetaPkgs, boolean doCleanUp, ICommonProgressMonitor monitor, String selectedItemKey)
      throws UMException {
    try {
      checkCancelUninstallation(selectedItemKey, monitor);
      processQueue.waitForProcessQueue(selectedItemKey, monitor);
      checkCancelUninstallation(selectedItemKey, monitor);
      monitor.setCancelable(false);

      // The removable set is computed only after the queue wait, so it reflects installs or
      // uninstalls that finished while this process waited.
      PackageSet targetPkgs = packageManager.getRemovablePackagesOfMetaPackages(targetMetaPkgs);
      monitor.setProgress("The target packages to uninstall:\n" + targetPkgs);

      monitor.setProgress("Start to uninstall the target packages.");
      // Must run before the requests are made, so the manager's own packages are never handed to
      // the uninstall manager even when a component depends on them.
      removeUntouchablePackages(targetPkgs);
      HashMap<org.ixvanix.manager.pkg.Package, InstallUninstallPackageProgressMonitor> pkgToMonitors =
          requestToUninstallRemovablePackages(targetPkgs, monitor);
      monitor.setProgress("Waiting for finishing the uninstallation of the packages...");

      // Computed from the set after the untouchable packages are dropped, so the progress shares
      // cover only packages actually being removed.
      long totalInstallSize = PackageManager.getTotalInstallSize(targetPkgs);
      waitForRemovingPackagesDone(monitor, pkgToMonitors, totalInstallSize);

      // Cleanup is optional because it scans beyond the target packages: files not in the
      // installed list and disconnected packages are removed too.
      if (doCleanUp) {
        monitor.setProgress("Cleaning the garbage files...");
        PackageUtil.deletePackageFilesWhichIsNotInInstalledList();
        monitor.setProgress("Cleaning the files of disconnected packages...");
        PackageUtil.uninstallDisconnectedPackages();
      }
    } catch (UMException e) {
      UMException ex = wrapExceptionWithGeneralUninstallException(e);
      monitor.setError(ex);
      throw ex;
    } finally {
      if (monitor.getError() != null) {
        monitor.setProgress(monitor.getError().getMessage(), ProgressLog.LogType.ERROR);
        StringWriter sw = new StringWriter();
        monitor.getError().printStackTrace(new PrintWriter(sw));
        monitor.setProgress(sw.toString(), ProgressLog.LogType.ERROR);
      }
      // As in install, the queue entry is removed whatever the outcome; the error, if any, is
      // first written to the progress log.
      processQueue.removeProcessQueue(monitor);
    }
  }
  
  /**
   * Returns the live list, so callers that modify it change which packages uninstall protects and
   * which the bootstrap installs.
   */
  public ArrayList<String> getUntouchablePackageList() {
    return untouchablePackageList;
  }
  
  /**
   * Removes from targetPkgs in place; names the package manager does not know are skipped.
   */
  private void removeUntouchablePackages(PackageSet targetPkgs) {
    for (String pname : untouchablePackageList) {
      org.ixvanix.manager.pkg.Package pkg = packageManager.getPackageByName(pname);
      if (pkg != null) {
        if (targetPkgs.contains(pkg)) {
          targetPkgs.remove(pkg);
          logger.trace("Remove untouchable package from target : " + pkg);
        }
      }
    }
  }

  /**
   * Uninstall counterpart of checkCancelInstallation without download monitors: acts only when
   * canceled, marks other cancelable dependents with UNINSTALLATION_CANCELED_BY_FAILURE, and
   * always throws.
   */
  private void checkCancelUninstallation(String selectedItemKey, ICommonProgressMonitor monitor) throws UMException {
    if (monitor.isCanceled()) {
      ArrayList<ICommonProgressMonitor> cancelMonitors = getDependentMonitorsToCancelUninstalling(selectedItemKey, monitor);
      if (!cancelMonitors.isEmpty()) {
        String componentNames = "";
        for (ICommonProgressMonitor monitor1 : cancelMonitors) {
          if ((monitor != monitor1) && monitor1.isCancelable() && !monitor1.isCanceled()) {
            if (!componentNames.isEmpty()) {
              componentNames += ", ";
            }
            componentNames += processQueue.getProcessKeyByMonitor(monitor1);
            monitor1.setCanceled(true);
            monitor1.setError(new UMException(ErrorCode.UNINSTALLATION_CANCELED_BY_FAILURE, selectedItemKey));
          }
        }
        if (!componentNames.isEmpty()) {
          monitor.setProgress("Sent 'cancel' signal to other working processes... " + componentNames);
        }
      }
      if ((monitor.getError() != null) && (monitor.getError() instanceof UMException)) {
        throw (UMException) monitor.getError();
      }
      throw new UMException(ErrorController.ErrorCode.UNINSTALLATION_CANCELED_BY_USER);
    }
  }

  /**
   * Each package gets its own monitor attached to the overall one; the map is what
   * waitForRemovingPackagesDone polls.
   */
  private HashMap<org.ixvanix.manager.pkg.Package, InstallUninstallPackageProgressMonitor> requestToUninstallRemovablePackages(
      PackageSet targetPkgs, ICommonProgressMonitor monitor) {

    HashMap<org.ixvanix.manager.pkg.Package, InstallUninstallPackageProgressMonitor> result = new HashMap<org.ixvanix.manager.pkg.Package, InstallUninstallPackageProgressMonitor>();

    UninstallPackageManager uninstallPackageManager = UninstallPackageManager.getInstance();

    for (org.ixvanix.manager.pkg.Package pkg : targetPkgs) {
      InstallUninstallPackageProgressMonitor dmProgressMonitor = new InstallUninstallPackageProgressMonitor(pkg, monitor);
      result.put(pkg, dmProgressMonitor);
      uninstallPackageManager.requestUninstallPackage(pkg, dmProgressMonitor);
    }
    return result;
  }

  /**
   * Same polling scheme as waitForInstallingPackagesDone, continuing from the monitor's value
   * before this phase. Each finished package is passed to removePackage on every pass, and the
   * first error cancels all unfinished removals and is thrown, wrapped as FAILED_TO_UNINSTALL when
   * it is not a UMException.
   */
  private void waitForRemovingPackagesDone(ICommonProgressMonitor monitor,
      HashMap<org.ixvanix.manager.pkg.Package, InstallUninstallPackageProgressMonitor> pkgToMonitors, long totalInstallSize)
      throws UMException {
    int monitorCount = pkgToMonitors.values().size();
    int prevProgress = monitor.getWorked();
    Exception err = null;

    while (true) {
      int successCount = 0;
      double progress = 0.0;

      for (org.ixvanix.manager.pkg.Package pkg : pkgToMonitors.keySet()) {
        InstallUninstallPackageProgressMonitor installPackageProgressMonitor = pkgToMonitors.get(pkg);
        if (!installPackageProgressMonitor.getDone()) {
          progress += calculateProgressValueOfUninstall(pkg, totalInstallSize, installPackageProgressMonitor);
          continue;
        }
        err = installPackageProgressMonitor.getError();
        if (err == null) {
          successCount++;
          UninstallPackageManager.getInstance().removePackage(pkg);
          progress += calculateProgressValueOfUninstall(pkg, totalInstallSize, installPackageProgressMonitor);
        } else {
          break;
        }

      } // End for loop

      if (err == null) {
        // The cast truncates toward zero, which for a non-negative progress value equals the floor
        // used in the install wait.
        monitor.worked(prevProgress + (int) progress);
        if (monitorCount != successCount) {
          try {
            Thread.sleep(500);
          } catch (InterruptedException e) {
            continue;
          }
        } else {
          logger.trace("Uninstall done");
          break;
        }
      } else {
        // Stop all threads.
        for (org.ixvanix.manager.pkg.Package pkg : pkgToMonitors.keySet()) {
          InstallUninstallPackageProgressMonitor installPackageProgressMonitor = pkgToMonitors.get(pkg);
          if (!installPackageProgressMonitor.getDone()) {
            installPackageProgressMonitor.setCanceled(true);
          }
        }
        if (err instanceof UMException) {
          throw (UMException) err;
        } else {
          throw new UMException(ErrorCode.FAILED_TO_UNINSTALL, err);
        }
      }
    } // End while loop
  }

  /**
   * Unlike the install version there is no monitor-group handling; only the processes the queue
   * reports as dependent uninstalls of selectedItemKey are collected, once each.
   */
  private ArrayList<ICommonProgressMonitor> getDependentMonitorsToCancelUninstalling(String selectedItemKey,
      ICommonProgressMonitor monitor) {
    ArrayList<ICommonProgressMonitor> result = new ArrayList<ICommonProgressMonitor>();
    for (ICommonProgressMonitor monitor1 : processQueue.getDependentUninstallingProgressMonitors(selectedItemKey)) {
      if (!result.contains(monitor1)) {
        result.add(monitor1);
      }
    }
    return result;
  }

  /**
   * No phase weights apply here: the share is the package's fraction of the uncompressed total
   * times its remove progress. Example: size 20 of 80 with remove worked 100 gives 0.25 * 100 =
   * 25.
   */
  private double calculateProgressValueOfUninstall(org.ixvanix.manager.pkg.Package pkg, long totalInstallSize,
      InstallUninstallPackageProgressMonitor progressMonitor) {
    return 1.0 * pkg.getUncompressedPackageSize() / totalInstallSize * progressMonitor.getRemoveOlddWorked();
  }

  /**
   * Does nothing when no target directory is configured or it does not exist. A repository refresh
   * keeps ".info" inside the target directory; a full removal deletes the target directory and SDK
   * data except "keystore". Shortcuts are not touched here, unlike removeSDKLegacy.
   */
  public void removeSDKLegacyCLI(boolean isRefreshRepository) {
    String targetDir = Config.getInstance().getTargetDir();
    if (targetDir == null || targetDir.isEmpty()) {
      return;
    }
    File targetDirFile = new File(targetDir);
    if (!targetDirFile.exists()) {
      return;
    }
    if (isRefreshRepository) {
      PathUtil.removeExceptDirectory(targetDir, ".info");
    } else {
      PathUtil.remove(targetDir);
      PathUtil.removeExceptDirectory(SDKInfo.getSdkDataPath(), "keystore");
    }
  }

  /**
   * Returns true when no target directory is configured and false only when deleting it fails, in
   * which case SDK data and shortcuts are left alone. Without a refresh it also clears SDK data
   * except "keystore" and runs the shortcut remove script.
   */
  public static boolean removeSDKLegacy(boolean isRefreshRepository) {
    String targetDir = Config.getInstance().getTargetDir();
    if (targetDir == null || targetDir.isEmpty()) {
      return true;
    }

    if (!PathUtil.remove(targetDir)) {
      return false;
    }

    if (isRefreshRepository == false) {
      PathUtil.removeExceptDirectory(SDKInfo.getSdkDataPath(), "keystore");
      logger.warn("Remove trash shortcuts.");
      removeShortcutMenu();
    }
    return true;
  }

  /** True when the window was started with --automatic-installation. */
  public boolean isAutomaticInstallation() {
    return automaticInstallation;
  }

  public static void setAutomaticInstallation(boolean automaticInstallation) {
    InstallController.automaticInstallation = automaticInstallation;
  }

  /**
   * Returns the shared download manager singleton, not a per-controller instance.
   */
  public DownloadManager getDownloadMgr() {
    return DownloadManager.getInstance();
  }

  public boolean isCLIMode() {
    return isCLIMode;
  }

  public void setCLIMode(boolean isCLIMode) {
    this.isCLIMode = isCLIMode;
  }

  public String getUserPassword() {
    return userPassword;
  }

  public void setUserPassword(String userPassword) {
    this.userPassword = userPassword;
  }

  /**
   * Only builds the process; it does nothing until passed to submitInstallProcess.
   */
  public static InstallProcess createInstallProcess(Component component, ICommonProgressMonitor monitor) {
    return new InstallProcess(component, monitor);
  }

  /**
   * Records which snapshot is now installed: a manually chosen snapshot path wins when auto-update
   * is off and the path is non-empty and not the literal "null"; otherwise the latest snapshot of
   * a non-local server is used. A local-image source also records the image origin, and the config
   * is saved in every case.
   */
  private static void updateConfiguration() throws UMException {
    Config config = Config.getInstance();
    RepositoryManager repoMgr = RepositoryManager.getInstance();

    String snapshotPath = config.getSnapshotPath();
    if (!config.isAutoUpdate() && snapshotPath != null && !snapshotPath.isEmpty()
        && !snapshotPath.equalsIgnoreCase("null")) {
      config.setInstalledSnapshot(snapshotPath);
    } else if (!repoMgr.isLocalServerType() && repoMgr.getLatestSnapshot() != null) {
      config.setInstalledSnapshot(repoMgr.getLatestSnapshot().getPath());
    }

    if (Config.fromWhere == Config.ConfDialog.LOCAL_IMAGE) {
      ImageInformation info = new ImageInformation();
      config.setSDKImageOrigin(info.getSDKImageInfo());
    }

    config.saveConfig();
  }

  public static UninstallProcess createUninstallProcess(Component component, ICommonProgressMonitor monitor) {
    return new UninstallProcess(component, monitor);
  }
  
  /**
   * True while any submitted process has not yet removed itself from the queue in its finally
   * block.
   */
  public boolean existsWorkingProcesses() {
    return processQueue.getProcessCount() > 0;
  }

  /**
   * The process is added to the queue before the executor may start it, so it is already visible
   * to waitForProcessQueue and the dependency lookups when its thread runs.
   */
  public void submitInstallProcess(InstallProcess installProcess) {
    processQueue.addProcessQueue(installProcess.getComponent().getPackageName(), installProcess.getMonitor());
    mainInstallThreadExecutor.submit(installProcess);
  }

  public void submitUninstallProcess(UninstallProcess uninstallProcess) {
    processQueue.addProcessQueue(uninstallProcess.getComponent().getPackageName(), uninstallProcess.getMonitor());
    mainInstallThreadExecutor.submit(uninstallProcess);
  }

  /**
   * Registers a component in the queue without running anything; the caller is then responsible
   * for the work and for its removal.
   */
  public void addComponentToProcessQueue(Component component, ICommonProgressMonitor monitor) {
    processQueue.addProcessQueue(component.getPackageName(), monitor);
  }

  /**
   * Repeats shutdownNow, which interrupts running tasks, until the pool reports both shut down and
   * terminated; the loop does not sleep between tries. The download and install managers are shut
   * down afterwards, and later submissions are rejected by the executor.
   */
  public void threadForceShutdown() {
    while (!(mainInstallThreadExecutor.isTerminated()) || !(mainInstallThreadExecutor.isShutdown())) {
      mainInstallThreadExecutor.shutdownNow();
      mainInstallThreadExecutor.shutdown();
    }
    DownloadManager.getInstance().shutdown();
    InstallPackageManager.getInstance().shutdown();
  }

  /**
   * Removes the whole SDK: runs each installed package's remove script in dependency order,
   * deletes every top-level directory of the target directory with a shell command, and always
   * ends with removeSDKLegacy when the target directory still exists. Returns a map from each
   * directory that could not be deleted to the shell output; an unexpected exception returns the
   * entries gathered so far.
   */
  public HashMap<String, String> uninstallAll(IProgressMonitor monitor, boolean isRefreshServer) {
    HashMap<String, String> errorMap = new HashMap<String, String>();
    try {
      PackageManager pm = PackageManager.getInstance();
      PackageSet installedPackages = pm.getInstalledPackages();
      PackageSet removablePackages = getOrderedRemovePackageSet(installedPackages);
      List<org.ixvanix.manager.pkg.Package> removalList = new ArrayList<>();
      removalList.addAll(removablePackages);
      // getOrderedRemovePackageSet puts each package after the packages named in its dependent
      // list, so reversing runs a package's remove script before theirs.
      Collections.reverse(removalList);
      for (org.ixvanix.manager.pkg.Package pkg : removalList) {
        monitor.subTask(String.format("Running remove script - [%s]", pkg.getPackageName()));
         // Each script result is only logged; a failing script does not stop the loop.
         InstallController.getInstance().executeRemoveScriptOnly(pkg);
      }

      String targetDir = Config.getInstance().getTargetDir();
      File tempFile = new File(targetDir);
      if (targetDir != null && !targetDir.isEmpty() && tempFile.exists()) {
        File[] listFiles = tempFile.listFiles();
        if (listFiles != null) {
          for (File file : listFiles) {
            // Only directories are removed here; plain files in the target directory are left to
            // removeSDKLegacy in the finally block.
            if (file.isDirectory()) {
              int exitCode = 0;
              monitor.subTask(String.format("Removing - [%s]", file.getName()));
              ShellParser sparser = new ShellParser();
              try {
                if (PlatformUtil.isWindows()) {
                  // The platform shell is used for recursive deletion; any exception counts as
                  // failure with exit code -1 and is recorded in the map with whatever output the
                  // parser captured.
                  exitCode = ShellUtil.execute(new String[] { "cmd", "/c", "rmdir", "/s", "/q", file.getAbsolutePath() }, sparser);
                } else {
                  exitCode = ShellUtil.execute(new String[] { "rm", "-rf", file.getAbsolutePath() }, sparser);
                }
              } catch (IMShellCommandFail e) {
                exitCode = -1;
              } catch (Exception e) {
                exitCode = -1;
              }
              if (exitCode == 0) {
                logger.trace("Deleted -> " + file.getAbsolutePath());
              } else {
                logger.error("Delete failed -> " + file.getAbsolutePath());
                logger.trace(sparser.getOutputMessage());
                errorMap.put(file.getAbsolutePath(), sparser.getOutputMessage());
              }
            }
          }
        }
      }
    } catch (Exception e) {
      logger.throwing(e);
      return errorMap;
    } finally {
      String targetDir = Config.getInstance().getTargetDir();
      if (targetDir != null && !targetDir.isEmpty() && new File(targetDir).exists()) {
        removeSDKLegacy(isRefreshServer);
      }
    }
    return errorMap;
  }

  /**
   * Drains original into a new set in passes: a package moves over once none of the names in its
   * dependent list remain in original. Example: A lists B and B lists nothing; whatever the
   * iteration order, B is added before A, giving B, A. Removals during a pass count at once, so
   * one pass may move several layers.
   */
  private PackageSet getOrderedRemovePackageSet(PackageSet original) {
    PackageSet returnSet = new PackageSet();
    do {
      int sizeBefore = original.size();
      PackageSet clone = ((PackageSet) original.clone());
      for (org.ixvanix.manager.pkg.Package pkg : clone) {
        Collection<String> dependentPackageNames = pkg.getDependentPackageNames();
        if (dependentPackageNames != null && !dependentPackageNames.isEmpty()) {
          int dependentCount = dependentPackageNames.size();
          int currentCount = 0;
          for (String pkgName : dependentPackageNames) {
            // A name still in original blocks this package for now; names already moved or never
            // present both count as satisfied.
            org.ixvanix.manager.pkg.Package packageFromOrignial = original.getPackageByName(pkgName);
            if (packageFromOrignial != null) {
              // next dependency.
              continue;
            }
            org.ixvanix.manager.pkg.Package packageFromReturn = returnSet.getPackageByName(pkgName);
            if (packageFromReturn != null) {
              currentCount++;
            }
            if (packageFromReturn == null && packageFromOrignial == null) {
              currentCount++;
            }
          }
          if (dependentCount == currentCount) {
            returnSet.add(pkg);
            original.remove(pkg);
          }
        } else {
          returnSet.add(pkg);
          original.remove(pkg);
        }
      }
      // When a whole pass moves nothing, the packages left form a cycle or depend on one; the
      // first package of the pass's snapshot is forced out so the loop always ends.
      if (!original.isEmpty() && original.size() == sizeBefore) {
        org.ixvanix.manager.pkg.Package cyclicPkg = clone.iterator().next();
        returnSet.add(cyclicPkg);
        original.remove(cyclicPkg);
      }
    } while (!original.isEmpty());
    return returnSet;
  }

  /**
   * Always returns true; the script's outcome is only logged. Any exception, including a script
   * that cannot be executed, is logged and counted as failure.
   */
  public boolean executeRemoveScriptOnly(org.ixvanix.manager.pkg.Package pkg) {
    logger.info("[" + pkg + "] uninstall start");
    // 0: success, 1: failure, 2: no remove script
    int resultRemoveScript = 0;
    try {
      resultRemoveScript = executeRemoveScript(pkg);
    } catch (Exception e) {
      logger.error(e.getMessage());
      resultRemoveScript = 1;
    }
    if (resultRemoveScript == 0) {
      logger.info("Execute remove script success.");
    } else if (resultRemoveScript == 1) {
      logger.error("Execute remove script fail.");
    } else if (resultRemoveScript == 2) {
      logger.info("This package does not need a remove script.");
    }

    return true;
  }

  /**
   * Returns 0 when the package's locally stored remove script runs successfully, 1 when it reports
   * failure, and 2 when no script file exists; a shell command failure is thrown as
   * REMOVE_SCRIPT_ERROR instead.
   */
  private int executeRemoveScript(org.ixvanix.manager.pkg.Package pkg) throws UMException {
    logger.info("executeRemoveScript => " + pkg.getRemoveScript());
    String script = PathUtil.get(PackageUtil.getRemoveScriptLocalPath(pkg));
    File scriptFile = new File(script);
    if (scriptFile.isFile()) {
      try {
        ShellParser parser = new ShellParser();
        boolean result = ShellUtil.executeScript(scriptFile, pkg.getPackageName(), parser);
        if (!result) {
          return 1;
        }
      } catch (IMShellCommandFail e) {
        logger.throwing(e);
        throw new UMException(ErrorCode.REMOVE_SCRIPT_ERROR, pkg.getPackageName());
      }
      return 0;
    } else {
      return 2;
    }
  }

  /**
   * Bootstrap used only when no package at all is installed: each untouchable package the package
   * manager knows is downloaded and installed directly on this thread without progress reporting,
   * bypassing the process queue and the install manager.
   */
  public void checkAndInstallUntouchablePackage() throws UMException {
    PackageSet installedPackages = PackageManager.getInstance().getInstalledPackages();
    if (!installedPackages.isEmpty()) {
      return;
    }

    ArrayList<String> untouchablePackageList = InstallController.getInstance().getUntouchablePackageList();
    for (String pName : untouchablePackageList) {
      org.ixvanix.manager.pkg.Package pkg = PackageManager.getInstance().getPackageByName(pName);
      if (pkg == null) {
        continue;
      }
      String targetDir = SDKInfo.getInstalledPath();
      String downloadTargetPath = InstallController.getInstance().getDownloadTargetPath(pkg);
      URL downloadFileURL = pkg.getURL();

      // The download is synchronous here, with up to 3 retries on connection failure, and reports
      // to a null monitor.
      int connectionFailRetryCount = 3;
      Downloader mDownloader = new Downloader(downloadFileURL, connectionFailRetryCount);
      mDownloader.download(downloadTargetPath, 0L, -1L, new NullDownloadProgressMonitor());

      String tempDir = PathUtil.get(targetDir, "temp", pkg.getPackageName());
      File tmpDir = new File(tempDir);
      // A leftover temp directory from an earlier attempt is removed first, so the unzip starts
      // empty; a failed removal is only logged.
      if (tmpDir.exists()) {
        if (!PathUtil.remove(tmpDir)) {
          logger.error("Fail to delete " + tmpDir);
        }
      }

      String filePath = InstallController.getInstance().getDownloadTargetPath(pkg);
      String installedFileListPath = PathUtil.get(tmpDir.getAbsolutePath(), pkg.getPackageName() + ".list");
      ZipLibrary zlib = null;
      try {
        zlib = new ZipLibrary(filePath, installedFileListPath);
      } catch (UMException e) {
        logger.throwing(e);
        throw e;
      }
      try {
        // The uncompressed size is passed along for progress, which the null monitor ignores; any
        // failure becomes FAILED_TO_INSTALL and the zip is closed in every case.
        zlib.unzip(tempDir, new NullDownloadManagerMonitor(), pkg.getUncompressedPackageSize());
      } catch (IOException e) {
        logger.throwing(e);
        throw new UMException(ErrorCode.FAILED_TO_INSTALL, e);
      } catch (Exception e) {
        logger.throwing(e);
        throw new UMException(ErrorCode.FAILED_TO_INSTALL, e);
      } finally {
        zlib.close();
      }

      PackageInstaller.moveToTargetDirectoryFromTempDirectory(tempDir, targetDir);

      // Move .list file out of the temp directory
      if (!PackageInstaller.movePackageInstalledList(tempDir, pkg)) {
        throw new UMException(ErrorCode.FAILED_TO_WRITE_PACKAGE_INSTALL_LIST_FILE, pkg.getPackageName() + ".list");
      }
      // Check that all files are installed properly
      PackageInstaller.checkAllFilesAreInstalledProperly(pkg, InstallController.getInstance(), new NullInstallUninstallPackageProgressMonitor());

      try {
        // Execute install script
        if (!PackageInstaller.executeInstallScript(pkg, tempDir)) {
          logger.error("Fail to execute install script.");
          PathUtil.remove(tempDir);
          throw new UMException(ErrorCode.INSTALL_SCRIPT_ERROR, pkg.getPackageName());
        }
      } catch (UMException E) {
        throw new UMException(ErrorCode.INSTALL_SCRIPT_ERROR, pkg.getPackageName());
      }

      // The remove script is stored so the package can be uninstalled later; failing to save it
      // aborts before the package is registered as installed.
      if (!PackageInstaller.moveRemoveScript(tempDir, pkg, new NullInstallUninstallPackageProgressMonitor())) {
        PathUtil.remove(tempDir);
        throw new UMException(ErrorCode.SAVING_REMOVE_SCRIPT_FAILED, pkg.getPackageName());
      }
      PathUtil.remove(tempDir);

      // The installed list is saved after each package, so packages already finished stay recorded
      // if a later one fails.
      PackageManager.getInstance().addPackageToInstalledPackages(pkg);
      PackageManager.getInstance().saveInstalledList();
    }
  }

}
