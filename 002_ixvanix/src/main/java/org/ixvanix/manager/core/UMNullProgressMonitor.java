/*
 * Implements ICommonProgressMonitor with no state: every setter and task call does nothing, and
 * every getter returns a fixed value. A caller that wants no progress shown can pass it wherever a
 * monitor is required.
 */
package org.ixvanix.manager.core;

import java.util.ArrayList;

import org.ixvanix.manager.exception.ProgressLog.LogType;
import org.ixvanix.manager.pkg.Component;

/**
 * Monitor that shows nothing. Messages given without a type are passed on as INFO, so a subclass
 * that overrides setProgress(String, LogType) receives every message.
 */
public class UMNullProgressMonitor implements ICommonProgressMonitor {

	@Override
	public void init() {
	}

	@Override
	public void beginTask(String name, int totalWork) {
	}

	@Override
	public void worked(int work) {
	}

	@Override
	public int getWorked() {
		// Always 0, whatever worked() was given.
		return 0;
	}

	@Override
	public void done() {
	}

	@Override
	public boolean isDone() {
		// isDone, isFailed and isCanceled always return false, so a loop that waits on one of them
		// never ends through this monitor.
		return false;
	}

	@Override
	public boolean isFailed() {
		return false;
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void setCanceled(boolean value) {
	}

	@Override
	public boolean isCancelable() {
		return false;
	}

	@Override
	public void setCancelable(boolean isCancelable) {
	}

	@Override
	public boolean isPause() {
		return false;
	}

	@Override
	public void setPause(boolean b) {
	}

	@Override
	public void setError(Exception err) {
	}

	@Override
	public Exception getError() {
		return null;
	}

	@Override
	public void setProgress(String msg) {
		setProgress(msg, LogType.INFO);
	}

	@Override
	public void setProgress(String msg, LogType type) {
	}

	@Override
	public void setMonitorGroup(ArrayList<ICommonProgressMonitor> monitorGroup) {
	}

	@Override
	public ArrayList<ICommonProgressMonitor> getMonitorGroup() {
		// Returns null, not an empty list, so code that walks the group must check for null first.
		return null;
	}

	@Override
	public Long getWorkingSize() {
		return 0L;
	}

	@Override
	public void setWorkingSize(Long size) {
	}

	@Override
	public Component getComponent() {
		return null;
	}

	@Override
	public ProgressMonitorType getProgressMonitorType() {
		// NONE lets callers tell this monitor apart from the ones that show progress.
		return ProgressMonitorType.NONE;
	}
}
