package org.ixvanix.packagemanager.ui.page.custom;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A task run by CustomProgressDialog; the dialog passes itself as the monitor.
 */
public interface CallableWithMonitor<T> {
	T call(IProgressMonitor monitor) throws Exception;
}
