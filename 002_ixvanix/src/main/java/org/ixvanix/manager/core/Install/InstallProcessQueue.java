/*
 * Tracks queued work in arrival order and decides when each item may proceed. A worker adds its
 * item, then calls waitForProcessQueue, which polls every 100 ms until the item reaches the head,
 * the monitor is canceled or the item is gone. When finished, the worker removes its item by
 * monitor. If the head belongs to a group, it also waits until every queued group member is
 * polling. The dependency queries filter queued items by component state.
 */
package org.ixvanix.manager.core.Install;

import java.util.ArrayList;

import org.ixvanix.manager.core.ICommonProgressMonitor;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.pkg.ComponentManager;

/**
 * Queue of pending processes keyed by component name. Only the first item may stop waiting, and
 * each process removes its own item, found by its monitor, with removeProcessQueue.
 */
public class InstallProcessQueue {

	/**
	 * Queue entry; isWaitingForQueue is set the first time its owner polls canFinishWaiting and is
	 * never reset.
	 */
	private class ProcessQueueItem {
		String key;
		Component component;
		ICommonProgressMonitor monitor;
		boolean isWaitingForQueue = false;
		
		public ProcessQueueItem(String key, Component component, ICommonProgressMonitor monitor) {
			this.key = key;
			this.component = component;
			this.monitor = monitor;
		}
		
		String getProcessKey() {
			return this.key;
		}
		
		Component getProcessComponent() {
			return this.component;
		}
		
		ICommonProgressMonitor getProcessMonitor() {
			return this.monitor;
		}
		
		void setWaitingForQueue(boolean val) {
			isWaitingForQueue = val;
		}
		
		boolean isWaitingForQueue() {
			return isWaitingForQueue;
		}
	}
	
	/**
	 * Arrival order matters: only the item at index 0 may finish waiting.
	 */
	ArrayList<ProcessQueueItem> processQueue = new ArrayList<ProcessQueueItem>();
	
	public synchronized void addProcessQueue(String componentName, ICommonProgressMonitor monitor) {
		// The component is whatever the manager returns for this name; the dependency queries skip
		// items whose component is null.
		Component component = ComponentManager.getInstance().getComponentByName(componentName);
		processQueue.add(new ProcessQueueItem(componentName, component, monitor));
	}
	
	public synchronized void removeProcessQueue(ICommonProgressMonitor monitor) {
		// Removes the first item holding this exact monitor object; with no match, nothing is
		// removed.
		processQueue.remove(getProcessQueueItemByMonitor(monitor));
	}
	
	private synchronized ProcessQueueItem getFirstProcessQueueItem() {
		if(!processQueue.isEmpty()) {
			return processQueue.get(0);
		}
		
		return null;
	}
	
	/**
	 * Returns the first item with this key; it relies on the lock of its synchronized caller.
	 */
	private ProcessQueueItem getProcessQueueItem(String processKey) {
		for(ProcessQueueItem item : processQueue) {
			if(item.getProcessKey().equals(processKey)) {
				return item;
			}
		}
		
		return null;
	}
	
	private ProcessQueueItem getProcessQueueItemByMonitor(ICommonProgressMonitor monitor) {
		for(ProcessQueueItem item : processQueue) {
			if(item.getProcessMonitor() == monitor) {
				return item;
			}
		}
		
		return null;
	}
	
	public void waitForProcessQueue(String processKey, ICommonProgressMonitor monitor) {
		// Each check takes the lock, and sleeping outside it lets other threads add, remove and
		// check items meanwhile. An interrupt just leads to the next check.
		while(!canFinishWaiting(processKey, monitor)) {
			try {
				Thread.sleep(100);
			} catch(InterruptedException e) {
				continue;
			}
		}
	}

	private synchronized boolean canFinishWaiting(String processKey, ICommonProgressMonitor monitor) {
		// Marks this key's item as waiting before the head check, so group members that are not at
		// the head still count as waiting.
		ProcessQueueItem item = getProcessQueueItem(processKey); 
		if(item != null) {
			item.setWaitingForQueue(true);
		}
		
		ProcessQueueItem firstItem = getFirstProcessQueueItem();
		// A removed item or an empty queue releases the caller at once instead of keeping it
		// polling.
		if(item == null || firstItem == null) {
			return true;
		}
		
		if(monitor.isCanceled()) {
			return true;
		}
		
		// if this process is first in a queue, start install process.
		if (!firstItem.getProcessKey().equals(processKey)) {
			return false;
		}
		
		// if this process is the member of 'Group Process', check all of components in a group.
		if(monitor.getMonitorGroup() != null && monitor.getMonitorGroup().size() <= 15) { 
			if(!areAllGroupComponentsWaiting(monitor)) {
				return false;
			}
		}
		
		return true;
	}
	
	private boolean areAllGroupComponentsWaiting(ICommonProgressMonitor monitor) {	
		if(monitor.getMonitorGroup() != null) {
			for(ICommonProgressMonitor groupMonitor : monitor.getMonitorGroup()) {
				ProcessQueueItem item = getProcessQueueItemByMonitor(groupMonitor);
				// Members with no queue item are ignored, so members already finished and removed
				// do not hold the head back.
				if(item != null && item.isWaitingForQueue() == false) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	public synchronized ArrayList<ICommonProgressMonitor> getDependentUninstallingProgressMonitors(String selectedItemKey) {
        ArrayList<ICommonProgressMonitor> result = new ArrayList<ICommonProgressMonitor>();
        
        ComponentManager compMgr = ComponentManager.getInstance();
        ArrayList<Component> depComps = compMgr.getDependentComponentsBySelectGroup(compMgr.getComponentByName(selectedItemKey));
        
        // Keeps queued items whose component is uninstalling and is in the dependent set of the
        // selected component.
        for(ProcessQueueItem item : processQueue) {
        	if(item.getProcessComponent() != null && item.getProcessMonitor() != null &&
        			item.getProcessComponent().getInstallState() == Component.InstallState.UNINSTALLING && depComps.contains(item.getProcessComponent())) {
        		result.add(item.getProcessMonitor());
        	}
        }
        
        return result;
    }
    
    public synchronized ArrayList<ICommonProgressMonitor> getReverseDependentInstallingProgressMonitors(ICommonProgressMonitor monitor) {
    	ProcessQueueItem processItem = getProcessQueueItemByMonitor(monitor);
    	if(processItem != null) {
    		return getReverseDependentInstallingProgressMonitors(processItem.getProcessKey());
    	}
    	
    	return new ArrayList<ICommonProgressMonitor>();
    }
    
	public synchronized ArrayList<ICommonProgressMonitor> getReverseDependentInstallingProgressMonitors(String selectedItemKey) {
        ArrayList<ICommonProgressMonitor> result = new ArrayList<ICommonProgressMonitor>();
        
        ComponentManager compMgr = ComponentManager.getInstance();
        ArrayList<Component> revDepComps = compMgr.getReverseDependentComponentsBySelectGroup(compMgr.getComponentByName(selectedItemKey));
        
        for(ProcessQueueItem item : processQueue) {
        	if(item.getProcessComponent() != null && item.getProcessMonitor() != null &&
        			item.getProcessComponent().getInstallState() == Component.InstallState.INSTALLING && revDepComps.contains(item.getProcessComponent())) {
        		result.add(item.getProcessMonitor());
        	}
        }
        
        return result;
    }
    
	public synchronized int getProcessCount() {
		return processQueue.size(); 
	}
	
	public synchronized String getProcessKeyByMonitor(ICommonProgressMonitor monitor) {
		ProcessQueueItem item = getProcessQueueItemByMonitor(monitor);
		if(item != null) {
			return item.getProcessKey();
		}
		
		// Returns the text "null", not a null reference, when the monitor has no item.
		return "null";
	}
	
	public synchronized String getProcessDisplayNameByMonitor(ICommonProgressMonitor monitor) {
		ProcessQueueItem item = getProcessQueueItemByMonitor(monitor);
		if(item != null) {
			return item.getProcessKey();
		}
		
		return "null";
	}
}
