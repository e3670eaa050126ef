/*
 * Combines the progress of a set of working monitors into one size-weighted percent and drives the
 * progress bar and remaining-time label from it. A background thread polls every half second and
 * posts remaining-time updates to the SWT display thread, while updateTotalWorked recomputes the
 * total each time it is called. When every monitor is done it reports failures, cancellations or
 * successes, sets the exit code in automatic mode, writes a Windows uninstall entry, saves package
 * info and resets its state. Monitors must be added and refreshTotalSize called before
 * updateTotalWorked, and begin must set the start time before the remaining-time estimate means
 * anything.
 */
package org.ixvanix.packagemanager.ui.page.monitor;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.manager.core.ContentProvider;
import org.ixvanix.manager.core.ICommonProgressMonitor;
import org.ixvanix.manager.core.ICommonProgressMonitor.ProgressMonitorType;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.ErrorController.ExitCode;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.svc.sdkutils.PackageInfoJSON;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.PlatformUtil;
import org.ixvanix.packagemanager.ui.dialog.NotifierDialog;
import org.ixvanix.packagemanager.ui.page.PackageManagerMainWindow;
import org.ixvanix.packagemanager.ui.page.ProgressTabView;
import org.ixvanix.packagemanager.ui.page.ViewController;

/**
 * Its fields are shared between the polling thread, the display thread and callers, so the methods
 * that read or reset the totals are synchronized on the instance.
 */
public class TotalProgressMonitor {
	// TotalProgressMonitor aggregates the progress of all working monitors.
	// It posts to the GUI thread and updates it(ProgressBar, remaining time)
	
	private ProgressTabView parentView;
	/**
	 * Monitors of the current run only; refresh clears the list once the run completes.
	 */
	private ArrayList<ICommonProgressMonitor> workingMonitors;
	
	/**
	 * Last percent handed to totalWorked; the queued UI runnable reads it when it runs, not when
	 * it is posted.
	 */
	private int currentPercent = 0;
	/**
	 * Sum of each monitor's worked value weighted by its share of totalSize, read as a percent by
	 * the remaining-time estimate.
	 */
	private double totalPercent = 0;
	private double totalSize = 0;
	/**
	 * Start of the run in milliseconds; 0 means not started yet, which is what begin checks and
	 * refresh restores.
	 */
	private double startTime = 0;
	private Thread remainTimeThread = null;
	
	/**
	 * Seconds per unit, used to split the remaining seconds into hours, minutes and seconds.
	 */
	private static final int SEC = 1;
	private static final int MIN = 60;
	private static final int HOUR = 3600;
	/**
	 * Polling interval of the remaining-time thread, in milliseconds.
	 */
	private static final int TIME_DELAY = 500;
	/**
	 * Smoothed estimate of the seconds left, moved toward the raw estimate in steps so the label
	 * does not jump.
	 */
	private double remainTime = 0;

	private ContentProvider contentProvider;
	private ViewController viewController;
	
	private static final Logger logger = Log.getLogger(TotalProgressMonitor.class);

	public TotalProgressMonitor(ContentProvider contentProvider, ViewController viewController, ProgressTabView parentView) {
		this.contentProvider = contentProvider;
		this.viewController = viewController;
		this.parentView = parentView;
		this.workingMonitors = new ArrayList<>();
	}

	/**
	 * Sum of the working sizes of the current monitors; it is the denominator of each monitor's
	 * weight in updateTotalWorked.
	 */
	public void refreshTotalSize() {
		this.totalSize = 0;
		for (ICommonProgressMonitor monitor : this.workingMonitors) {
			this.totalSize += monitor.getWorkingSize();
		}
	}

	/**
	 * Only the first call after a refresh takes effect, so the earliest start time is kept even if
	 * several monitors call begin.
	 */
	public void begin(double startTime) {
		if (this.startTime == 0) {
			this.startTime = startTime;	
		}
	}
	
	public void setRemainingTime() {
		// At most one polling thread at a time; the thread clears this field when it ends, so a
		// later call can start a new one.
		if (remainTimeThread == null) {
			remainTimeThread = new Thread() {
				public void run() {
					// With no monitors isDone is true, so the loop ends at once; after completion
					// refresh empties the list, which stops the thread.
					while (isDone() == false) {
						// Posting to a disposed display would fail, so updates are skipped once
						// the display is gone.
						if ((Display.getDefault() != null) && (Display.getDefault().isDisposed() == false)) {
							// The update touches a widget, so it runs on the display thread rather
							// than on this polling thread.
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									updateRemainingTime();
								}
							});
						}

						// An interrupt is swallowed and the loop keeps going; only isDone ends it.
						try {
							Thread.sleep(TIME_DELAY);
						} catch (InterruptedException e) {
						}
					}
					remainTimeThread = null;
				}
			};
			remainTimeThread.start();
		}
	}

	synchronized private void updateRemainingTime() {
		// Raw estimate: 25 percent after 50 s gives 0.5 percent per second, and the remaining 75
		// percent then takes 150 s.
		double past = System.currentTimeMillis() - this.startTime;
		double tickAvg = (this.totalPercent) / (past / 1000);
		double remain = 100 - this.totalPercent;
		double calcTime = remain / tickAvg;

		// Steps toward the raw estimate: from 100 s toward 150 s it moves to 110, toward 105 it
		// moves to 101, toward 95 it moves to 98, and within 2 s it snaps to the estimate.
		if (calcTime - remainTime >= 10) {
			remainTime += 10;
		} else if (calcTime - remainTime >= 2) {
			remainTime += 1;
		} else if (calcTime - remainTime <= -10) {
			remainTime -= 10;
		} else if (calcTime - remainTime <= -2) {
			remainTime -= 2;
		} else {
			remainTime = calcTime;
		}
		parentView.setRemainTimeText(getRemainTimeString());
	}

	/**
	 * Recomputes the total from scratch on each call, then either pushes the truncated percent or,
	 * when all monitors are done, runs the completion steps.
	 */
	synchronized public void updateTotalWorked() {
		this.totalPercent = 0;
		for (ICommonProgressMonitor monitor : this.workingMonitors) {
			// Example: sizes 30 and 70 with worked 50 and 100 give 0.3 × 50 + 0.7 × 100 = 85.
			double ratePercent = (double) (monitor.getWorkingSize() / totalSize) * monitor.getWorked();
			this.totalPercent += ratePercent;
		}
		
		// Outcomes are checked in order: any failure is reported instead of cancels, and any
		// cancel instead of successes.
		if (isAllMonitorsDone()) {
			NotifierDialog notiDlg = new NotifierDialog(this.viewController, this.parentView.getShell());
			String msg = "";
			
			HashMap<ICommonProgressMonitor.ProgressMonitorType, ArrayList<Component>> failMap = getFailedMapFromAllMonitors();
			if (failMap == null || failMap.isEmpty()) {	
				// Not failed monitor case
				ArrayList<ProgressMonitorType> cancelTypeList = getCancelProgressTypeList();
				if (cancelTypeList == null || cancelTypeList.isEmpty()) {
					// Not canceled monitor case- Success case
					//If silent installation-set Error code
					ArrayList<ProgressMonitorType> successTypeList = getSuccessProgressTypeList();
					if (successTypeList != null && !successTypeList.isEmpty()) {
						
						// In automatic mode only the exit code is set and no notification is
						// shown.
						if (this.contentProvider.getInstController().isAutomaticInstallation()) {
							ErrorController.setExitCode(ExitCode.NORMAL);
						}else {
							// One notification per distinct monitor type; the three known progress
							// words become nouns and any other word is used as it stands.
							for (int i = 0; i < successTypeList.size(); i++) {			
								ICommonProgressMonitor.ProgressMonitorType successType = successTypeList.get(i);
								
								String successMsg = successType.getMessageIng();
								if (successMsg.equals("Updating")) {
									successMsg = "update";	
								}
								if (successMsg.equals("Installing")) {
									successMsg = "installation";	
								}
								if (successMsg.equals("Removing")) {
									successMsg = "removal";	
								}
								msg = String.format("The %s has been completed successfully.", successMsg);
								notiDlg.notify("Package Manager", msg, NotifierDialog.NotiType.SUCCESS);
							}
						}
					}
				} else {
					// Canceled monitors
					//If silent installation-set Error code
					if (this.contentProvider.getInstController().isAutomaticInstallation()) {
						ErrorController.setExitCode(ExitCode.CANCEL);
					}else {
						// One cancel notification per distinct canceled type.
						for (int i = 0; i < cancelTypeList.size(); i++) {			
							ICommonProgressMonitor.ProgressMonitorType cancelType = cancelTypeList.get(i);
							
							String cancelMsg = cancelType.getMessageIng();
							if (cancelMsg.equals("Updating")) {
								cancelMsg = "update";	
							}
							if (cancelMsg.equals("Installing")) {
								cancelMsg = "installation";	
							}
							if (cancelMsg.equals("Removing")) {
								cancelMsg = "removal";	
							}
							// %n inserts the platform line separator between the two sentences.
							msg = String.format("The %s has been canceled,%nClick here to check the %s status.", cancelMsg, cancelMsg);
							notiDlg.notify("Package Manager", msg, NotifierDialog.NotiType.CANCEL);
						}
					}
				}
			} else {	
				// Failed cases
				for (Map.Entry<ProgressMonitorType, ArrayList<Component>> entry : failMap.entrySet()) {
					if (entry != null) {
						ProgressMonitorType type = entry.getKey();
						ArrayList<Component> failList = entry.getValue();
						if (type != null && type != ProgressMonitorType.NONE && failList != null && failList.size() > 0) {
							//If silent installation-set Error code
							if (this.contentProvider.getInstController().isAutomaticInstallation()) {
								ErrorController.setExitCode(ExitCode.INSTALLATION_FAILED);
								continue;
							}
							msg = "The installation/update has been failed,\nClick here to check the installation/update status.";
							notiDlg.notify("Package Manager", msg, NotifierDialog.NotiType.FAIL);
						}
					}
				}
			}
			// The bar is forced to 100 before refresh clears the monitors, which also makes isDone
			// true and ends the polling thread.
			totalWorked(100);
			refresh();

			if (PlatformUtil.isWindows()) {
				RegistryEntry();
			}
			contentProvider.getInstController().getDownloadMgr().clearMap();
			
			// Package info is saved only when both the installed and the repository package lists
			// are non-empty.
			if ((!contentProvider.getPkgMgr().getInstalledPackages().isEmpty()) && (!contentProvider.getPkgMgr().getRepoPackages().isEmpty())) {
				PackageInfoJSON.savePackageInfoToFile();
			}
			
			// In automatic mode the main window is hidden once the run completes.
			if (this.contentProvider.getInstController().isAutomaticInstallation()) {
				//if command line installation complete, hide window
				PackageManagerMainWindow win = PackageManagerMainWindow.getPackageManagerWindow();
				if (win != null) {
					Shell shell = win.getShell();
					if (shell != null) {
						shell.setVisible(false);
					}
				}
			}
			return;
		}
		// The cast truncates, so 85.7 is shown as 85.
		totalWorked((int) totalPercent);
	}

	/**
	 * Creates or updates a per-user uninstall entry under HKEY_CURRENT_USER; the values are
	 * written one by one, and any exception is logged and leaves the values after it unwritten.
	 */
	private void RegistryEntry() {
		String uninstallKey = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\TizenStudio";
		String finalSdkLocation = this.contentProvider.getConfig().getTargetDir();
		try {
			Advapi32Util.registryCreateKey(WinReg.HKEY_CURRENT_USER, uninstallKey);

			Advapi32Util.registrySetStringValue(WinReg.HKEY_CURRENT_USER, uninstallKey, "DisplayName", "Tizen Studio");

			// SDK version read from the installed product plugin
			Advapi32Util.registrySetStringValue(WinReg.HKEY_CURRENT_USER, uninstallKey, "DisplayVersion", tsVersionReader());
			Advapi32Util.registrySetStringValue(WinReg.HKEY_CURRENT_USER, uninstallKey, "Publisher", "Samsung Electronics Co. Ltd.");
			Advapi32Util.registrySetStringValue(WinReg.HKEY_CURRENT_USER, uninstallKey, "InstallLocation", finalSdkLocation);
			// Uninstaller and icon paths are built from the target directory with Windows
			// separators.
			Advapi32Util.registrySetStringValue(WinReg.HKEY_CURRENT_USER, uninstallKey, "UninstallString", finalSdkLocation+"\\package-manager\\uninstaller.exe");
			Advapi32Util.registrySetStringValue(WinReg.HKEY_CURRENT_USER, uninstallKey, "DisplayIcon", finalSdkLocation+"\\ide\\resources\\icons\\tizen_studio.ico");

			logger.trace("Registry entry successfully updated with SDK location: " + finalSdkLocation);
		}
		catch (Exception ex) {
			logger.error("Failed to update Tizen Studio in registry.");
		}
	}
	
	/**
	 * Reads the version from key "1" of about.mappings in the product plugin folder under
	 * ide\plugins, and returns null if it cannot be read.
	 */
	private String tsVersionReader() {
		String directoryPath = this.contentProvider.getConfig().getTargetDir() + "\\ide\\plugins";
		String latestPlugin = null;	
		
		File directory = new File(directoryPath);
		
		if (directory.exists() && directory.isDirectory()) {
			File[] files = directory.listFiles();
			
			ArrayList<String> pluginFolders = new ArrayList<>();
			if (files != null) {
				for (File file : files) {
					// Only directories whose names start with the product plugin prefix count as
					// candidates.
					if (file.isDirectory() && file.getName().startsWith("org.ixvanix.product.plugin")) {
						pluginFolders.add(file.getName());
					}
				}
				// Sorting in reverse string order puts the greatest name first, and that folder is
				// taken as the latest.
				Collections.sort(pluginFolders, Collections.reverseOrder());
				if (!pluginFolders.isEmpty()) {
					latestPlugin = pluginFolders.get(0);
				}
			}else {
				logger.trace(directoryPath + " is empty or an error occurred.");
			}
		}else {
			logger.trace(directoryPath + " is not a directory or does not exist.");
		}
		
		// With no candidate folder latestPlugin is null, the path names a "null" folder, opening
		// it throws, and the method returns null.
		String mAboutMappingsFile = directoryPath + "\\" + latestPlugin + "\\about.mappings";
		String mTsVersion = null;
		try (FileInputStream inputStream = new FileInputStream(mAboutMappingsFile)){
			Properties properties = new Properties();
			properties.load(inputStream);
		
			mTsVersion = properties.getProperty("1");
			if (mTsVersion != null) {
				logger.trace("Version{1}: " + mTsVersion);
            } else {
                logger.trace("key 1 not found in about.mappings");
            }
		} catch (IOException e) {
			logger.error("Error reading the about.mappings file: " + e.getMessage());
		}
		
		if (mTsVersion == null) {
			logger.trace("Retrieved TS version is null");
		}else {
			logger.trace("Retrieved TS version is: " + mTsVersion);
		}
		return mTsVersion;
	}	
	/**
	 * Example: 3725.2 s rounds up to 3726, giving 1 hour, 126 s left, 2 minutes, 6 seconds, shown
	 * as "01:02:06".
	 */
	private String getRemainTimeString() {
		String remainTimeStr = "";
		int remainTimeInt = (int) Math.ceil(remainTime);
		int hour = remainTimeInt / HOUR;
		int min = (remainTimeInt - hour * HOUR) / MIN;
		int sec = (remainTimeInt - hour * HOUR - min * MIN) / SEC;
		remainTimeStr = String.format("%02d:%02d:%02d", hour, min, sec);
		return remainTimeStr;
	}

	/**
	 * Safe to call from any thread, since it only stores the percent and posts the widget update
	 * to the display thread.
	 */
	public void totalWorked(final int percent) {
		this.currentPercent = percent;
		// The runnable reads the field when it runs, so if several updates are queued the latest
		// percent is shown, on the bar and in the sub-title of the title area.
		Display.getDefault().asyncExec( new Runnable() {
			@Override
			public void run() {
				parentView.getMainWindow().getProgressBar().setProgress(currentPercent);
				parentView.getMainWindow().setProgress(currentPercent);
			}
		});
	}

	/**
	 * Synchronized so an add cannot change the list while updateTotalWorked iterates it.
	 */
	synchronized public void addWorkingMonitor(ICommonProgressMonitor monitor) {
		this.workingMonitors.add(monitor);
	}

	/**
	 * The done monitors are kept in the progress tab's list.
	 */
	public void addDoneMonitor(ICommonProgressMonitor monitor) {
		parentView.getDoneMonitors().add(monitor);
	}

	/**
	 * Returns true for an empty list.
	 */
	private boolean isAllMonitorsDone() {
		for (ICommonProgressMonitor monitor : this.workingMonitors) {
			if (monitor.isDone() == false) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Groups the components of failed monitors by type; failed monitors with no component or of
	 * type NONE are left out.
	 */
	private HashMap<ProgressMonitorType, ArrayList<Component>> getFailedMapFromAllMonitors() {
		HashMap<ProgressMonitorType, ArrayList<Component>> failMap = new HashMap<>();
		for (ICommonProgressMonitor monitor : this.workingMonitors) {
			if (monitor.isFailed() == true) {
				Component component = monitor.getComponent();
				ProgressMonitorType type = monitor.getProgressMonitorType();
				if ((component != null) && (type != ProgressMonitorType.NONE)) {
					ArrayList<Component> failList = null;
					if (failMap.containsKey(type)) {
						failList = failMap.get(type);
					} else {
						failList = new ArrayList<>();
					}
					failList.add(component);
					failMap.put(type, failList);
				}
			}
		}
		return failMap;
	}
	
	/**
	 * Distinct types of canceled monitors, in the order first seen.
	 */
	private ArrayList<ProgressMonitorType> getCancelProgressTypeList() {
		ArrayList<ProgressMonitorType> cancelTypeList = new ArrayList<>();
		for (ICommonProgressMonitor monitor : this.workingMonitors) {
			if (monitor.isCanceled() == true) {
				if (cancelTypeList.contains(monitor.getProgressMonitorType()) == false) {
					cancelTypeList.add(monitor.getProgressMonitorType());
				}
			}			
		}
		return cancelTypeList;	
	}

	/**
	 * Distinct types of monitors that are neither canceled nor failed; these are reported only
	 * when nothing failed or was canceled.
	 */
	private ArrayList<ProgressMonitorType> getSuccessProgressTypeList() {
		
		ArrayList<ProgressMonitorType> successTypeList = new ArrayList<>();
		for (ICommonProgressMonitor monitor : this.workingMonitors) {
			if (monitor.isCanceled() == false && monitor.isFailed() == false) {
				if (successTypeList.contains(monitor.getProgressMonitorType()) == false) {
					successTypeList.add(monitor.getProgressMonitorType());
				}
			}			
		}
		return successTypeList;	
	}
	
	/**
	 * Resetting startTime to 0 lets the next begin record a new start; currentPercent is left as
	 * it is.
	 */
	synchronized public void refresh() {
		this.workingMonitors.clear();
		this.totalSize = 0;
		this.startTime = 0;
		this.totalPercent = 0;
		this.remainTime = 0;
		parentView.setRemainTimeText("00:00:00");
	}

	/**
	 * Synchronized so the polling thread sees the monitor list consistently while other threads
	 * add monitors or refresh.
	 */
	synchronized public boolean isDone() {
		return isAllMonitorsDone();
	}
}
