/*
 * Holds the mutable progress state of one component: its progress value, the kind of work (NONE
 * until set), whether it can be cancelled and whether it is active, plus the monitor that receives
 * its progress. The setters store their argument unchanged, so progress is not clamped to any
 * range and null is accepted for every reference.
 */
package org.ixvanix.packagemanager.ui.page;

import org.ixvanix.manager.core.ICommonProgressMonitor;
import org.ixvanix.manager.core.UMNullProgressMonitor;
import org.ixvanix.manager.pkg.Component;

public class ProgressItem {
	private Component component;
	private int progress = 0;
	private WorkType workingState;
	private boolean isCancelable = true;
	private boolean isActive;
	private ICommonProgressMonitor monitor;
	
	public enum WorkType{
		NONE,
		INSTALL,
		UPDATE,
		UNINSTALL
	}

	public ProgressItem(Component component) {
		this.workingState = WorkType.NONE;
		this.isActive = true;
		// Starts with a UMNullProgressMonitor instance rather than null, so getMonitor returns an
		// object until setMonitor replaces it.
		this.monitor = new UMNullProgressMonitor();
		this.component = component;
	}

	public Component getComponent() {
		return component;
	}

	public void setProgress(int newProgress) {
		this.progress = newProgress;
	}

	public int getProgress() {
		return progress;
	}

	public void setWorkingState(WorkType newState) {
		this.workingState = newState;
	}

	public WorkType getWorkType() {
		return this.workingState;
	}
	
	public void setCancelable(boolean val) {
		this.isCancelable = val; 
	}
	
	public boolean isCancelable() {
		return this.isCancelable;
	}

	public boolean isActive() {
		return this.isActive;
	}
	
	public void setActive(boolean val) {
		this.isActive = val;
	}
	
	public ICommonProgressMonitor getMonitor() {
		return monitor;
	}

	public void setMonitor(ICommonProgressMonitor newMonitor) {
		this.monitor = newMonitor;
	}

	public void setComponent(Component newComponent) {
		this.component = newComponent;
	}
}
