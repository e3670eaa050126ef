/*
 * Thread that uninstalls one component through the InstallController singleton and reports to a
 * common progress monitor.
 */
package org.ixvanix.manager.core.Install;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.ICommonProgressMonitor;
import org.ixvanix.manager.core.InstallController;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.util.Log;

public class UninstallProcess extends Thread {
	private Component component = null;
	private ICommonProgressMonitor monitor = null;
	private Logger logger = null;

	/**
	 * The component's progress logs are reset and the monitor is initialised during construction,
	 * before the thread is started.
	 */
	public UninstallProcess(Component component, ICommonProgressMonitor monitor) {
		this.component = component;
		this.monitor = monitor;
		logger = Log.getLogger(UninstallProcess.class);

		this.component.resetProgressLogs();
		this.monitor.init();

	}

	@Override
	public void run() {
		// Any exception is only logged, and the finally block calls monitor.done() whether the
		// uninstall succeeded or not.
		try {
			logger.info("****** Partial uninstallation ******");
			monitor.setProgress("Start to uninstall '" + component.getPackageName() + "'.");
			InstallController.getInstance().uninstall(component, true,
					monitor);

		} catch(Exception e) {
			logger.throwing(e);
		} finally {
			monitor.done();
		}

		logger.info(component.getPackageName() + " => finish uninstall thread");
	}

	public Component getComponent() {
		return component;
	}

	public ICommonProgressMonitor getMonitor() {
		return monitor;
	}
}
