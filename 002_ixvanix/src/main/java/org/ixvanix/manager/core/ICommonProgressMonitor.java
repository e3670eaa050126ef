package org.ixvanix.manager.core;

import java.util.ArrayList;

import org.ixvanix.manager.exception.ProgressLog.LogType;
import org.ixvanix.manager.pkg.Component;

/**
 * Progress of one component's install, update or uninstall, as the window shows it. worked()
 * takes the running total in percent, not an increment.
 */
public interface ICommonProgressMonitor {
	public enum ProgressMonitorType {
		NONE(""), INSTALL("Installing"), UNINSTALL("Removing"), UPDATE("Updating");

		private final String messageIng;

		private ProgressMonitorType(String messageIng) {
			this.messageIng = messageIng;
		}

		/** The work as the window names it while it runs, e.g. "Installing". */
		public String getMessageIng() {
			return messageIng;
		}
	}

	public void init();

	public void beginTask(String name, int totalWork);

	public void worked(int work);

	public int getWorked();

	public void done();

	public boolean isDone();

	public boolean isFailed();

	public boolean isCanceled();

	public void setCanceled(boolean value);

	public boolean isCancelable();

	public void setCancelable(boolean isCancelable);

	public boolean isPause();

	public void setPause(boolean b);

	public void setError(Exception err);

	public Exception getError();

	public void setProgress(String msg);

	public void setProgress(String msg, LogType type);

	public void setMonitorGroup(ArrayList<ICommonProgressMonitor> monitorGroup);

	public ArrayList<ICommonProgressMonitor> getMonitorGroup();

	public Long getWorkingSize();

	public void setWorkingSize(Long size);

	public Component getComponent();

	public ProgressMonitorType getProgressMonitorType();
}
