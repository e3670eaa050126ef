package org.ixvanix.packagemanager.ui.page.monitor;

import java.util.ArrayList;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.ixvanix.manager.core.ICommonProgressMonitor;
import org.ixvanix.manager.exception.ProgressLog.LogType;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.pkg.ComponentManager;
import org.ixvanix.manager.pkg.PackageManager;
import org.ixvanix.manager.pkg.PackageSet;
import org.ixvanix.manager.util.Log;
import org.ixvanix.packagemanager.ui.page.ProgressItem;
import org.ixvanix.packagemanager.ui.page.ProgressItem.WorkType;
import org.ixvanix.packagemanager.ui.page.ProgressTabView;
import org.ixvanix.packagemanager.ui.page.ProgressTableView;
import org.ixvanix.packagemanager.ui.page.ViewController;

/**
 * Progress of one component's install or update, shown in its row of the progress table and
 * counted in the total progress of the tab.
 */
public class InstallProgressMonitor implements ICommonProgressMonitor {
	private static final Logger logger = Log.getLogger(InstallProgressMonitor.class);
	private Long workingSize = (long) 0;
	private boolean isDone = false;
	private boolean isFailed = false;
	private boolean isPause = false;
	private ProgressMonitorType progressMonitorType = ProgressMonitorType.NONE;
	private ProgressTableView tableView = null;
	private Exception error = null;
	private ProgressItem progressItem = null;
	private Component component = null;

	private boolean isCanceled = false;
	private int currentWorked;
	private TotalProgressMonitor totalMonitor;

	private ArrayList<ICommonProgressMonitor> group = null;

	/**
	 * The type is INSTALL or UPDATE as the component's state gives it, NONE for any other state.
	 */
	public InstallProgressMonitor(ProgressItem progressItem, ProgressTabView parentView,
			ProgressMonitorType type) {
		this.progressItem = progressItem;
		this.component = progressItem.getComponent();
		this.tableView = parentView.getProgressTableView();
		// The component weighs in the total by what it downloads plus what it unpacks.
		PackageSet targetPkgs = ComponentManager.getInstance().getInstallablePackagesOfComponent(component);
		this.workingSize = PackageManager.getTotalDownloadSize(targetPkgs)
				+ PackageManager.getTotalInstallSize(targetPkgs);
		this.totalMonitor = parentView.getTotalMonitor();
		// Registers with the total monitor so this install counts toward overall progress and
		// completion.
		this.totalMonitor.addWorkingMonitor(this);
		this.group = new ArrayList<ICommonProgressMonitor>();
		// The group starts with just this monitor until setMonitorGroup replaces it.
		this.group.add(this);
		this.progressMonitorType = type;
	}

	@Override
	public void beginTask(String name, int totalWork) {
		totalMonitor.setRemainingTime();
	}

	@Override
	public synchronized void done() {
		// syncExec blocks the caller until the table and totals are updated, so addDoneMonitor
		// below runs after the UI work.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// Set before updateTotalWorked so this monitor already counts as done in the
				// all-done check.
				isDone = true;

				TableItem tableItem = tableView.getTableItemByComponent(component);
				// With no error the item is complete. With an error it is reported as canceled if
				// a cancel was requested, otherwise as failed.
				if (component.getError() == null) {
					progressItem.setProgress(100);
					tableView.setItemProgress(tableItem);
				} else {
					if (isCanceled()) {
						tableView.setItemCanceled(tableItem);
					} else {
						isFailed = true;
						tableView.setItemFailed(tableItem);
					}
				}

				totalMonitor.updateTotalWorked();
				// The trees show the new install state of the component.
				ViewController.getInstance().getMainTabView().refresh(false);
				ViewController.getInstance().getExtendedTabView().refresh(false);
			}
		});

		totalMonitor.addDoneMonitor(this);
	}

	@Override
	public boolean isCanceled() {
		return this.isCanceled;
	}

	@Override
	public void setCanceled(boolean value) {
		// A request to cancel is ignored once the item is no longer cancelable. Clearing the
		// cancel flag is always allowed.
		if (value && !isCancelable())
			return;

		isCanceled = value;

		if (isCanceled) {
			progressItem.setProgress(0);

			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					tableView.refreshTableItem(progressItem);
				}
			});
		}
	}

	@Override
	public void init() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				TableItem tableItem = tableView.getTableItemByComponent(component);
				tableView.setProgressText(tableItem, "");
			}
		});
	}

	/**
	 * work is the running total in percent, not an increment.
	 */
	@Override
	public void worked(int work) {
		// Stored in a field because the UI runnable reads it later, so it shows the latest value.
		currentWorked = work;
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				totalMonitor.updateTotalWorked();
				TableItem tableItem = tableView.getTableItemByComponent(component);

				if (progressItem.getWorkType() == WorkType.NONE) {
					progressItem.setWorkingState(progressMonitorType == ProgressMonitorType.UPDATE
							? WorkType.UPDATE : WorkType.INSTALL);
				}

				progressItem.setProgress(currentWorked);
				tableView.setItemProgress(tableItem);
			}
		});
	}

	@Override
	public void setError(Exception err) {
		// Keeps the first error. Later ones are dropped.
		if (error == null)
			error = err;
	}

	@Override
	public Exception getError() {
		return error;
	}

	@Override
	public void setCancelable(boolean isCancelable) {
		progressItem.setCancelable(isCancelable);

		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				tableView.refreshTableItem(progressItem);
			}
		});

		// Making one monitor non-cancelable does the same for the rest of its group. The
		// isCancelable check keeps the members from calling back into each other.
		if (!isCancelable) {
			for (ICommonProgressMonitor groupMonitor : getMonitorGroup()) {
				if (groupMonitor != this && groupMonitor.isCancelable())
					groupMonitor.setCancelable(isCancelable);
			}
		}
	}

	@Override
	public boolean isCancelable() {
		return progressItem.isCancelable();
	}

	@Override
	public int getWorked() {
		return currentWorked;
	}

	@Override
	public void setProgress(String msg) {
		setProgress(msg, LogType.INFO);
	}

	@Override
	public void setProgress(String msg, LogType type) {
		// ERROR goes to error and INFO to info. Any other type goes to warn. Every message is also
		// kept in the component's progress log.
		if (type == LogType.INFO)
			logger.info(msg);
		else if (type == LogType.ERROR)
			logger.error(msg);
		else
			logger.warn(msg);

		component.addProgressLog(msg, type);
	}

	@Override
	public void setMonitorGroup(ArrayList<ICommonProgressMonitor> monitorGroup) {
		this.group = monitorGroup;
	}

	@Override
	public ArrayList<ICommonProgressMonitor> getMonitorGroup() {
		return this.group;
	}

	@Override
	public Long getWorkingSize() {
		return workingSize;
	}

	@Override
	public void setWorkingSize(Long size) {
		this.workingSize = size;
	}

	@Override
	public boolean isDone() {
		return this.isDone;
	}

	@Override
	public boolean isFailed() {
		return isFailed;
	}

	@Override
	public Component getComponent() {
		return this.component;
	}

	@Override
	public ProgressMonitorType getProgressMonitorType() {
		return progressMonitorType;
	}

	@Override
	public boolean isPause() {
		return this.isPause;
	}

	@Override
	public void setPause(boolean b) {
		this.isPause = b;
	}
}
