/*
 * Runs the install of one component on its own thread through InstallController, reporting to the
 * given monitor. The constructor clears the component's progress logs and initializes the monitor,
 * so both start fresh before the thread is started. run always ends by calling done. An exception
 * is logged and adds a failure message before done, and it does not propagate out of the thread.
 */
package org.ixvanix.manager.core.Install;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.ICommonProgressMonitor;
import org.ixvanix.manager.core.InstallController;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.util.Log;

public class InstallProcess extends Thread {
	private Component component;
	private ICommonProgressMonitor monitor;
	private Logger logger;
	
	public InstallProcess(Component component, ICommonProgressMonitor monitor) {
		this.component = component;
		this.monitor = monitor;	
		this.logger = Log.getLogger(InstallProcess.class);
		
		component.resetProgressLogs();	
		monitor.init();
	}
	
	public void run() {
		boolean bResult = true;
				
		try {			
			monitor.setProgress("Start to install '" + component.getPackageName() + "'.");
			InstallController.getInstance().install(component, monitor);
		} catch (Exception e) {
			logger.error("Exception => " + e.getMessage());
			logger.throwing(e);
			bResult = false;
		} finally {
			if(!bResult) {
				monitor.setProgress("Failed to install... " + component.getPackageName());
			}
			monitor.done();
		}
		
		logger.info(component.getPackageName() + " => finish install thread");	
	}
	 
	public Component getComponent() {
		return component;
	}
	
	public ICommonProgressMonitor getMonitor() {
		return monitor;
	}
}
