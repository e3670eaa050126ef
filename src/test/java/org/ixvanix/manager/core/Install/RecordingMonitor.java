package org.ixvanix.manager.core.Install;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ixvanix.manager.core.ICommonProgressMonitor;
import org.ixvanix.manager.core.UMNullProgressMonitor;
import org.ixvanix.manager.exception.ErrorController.ErrorCode;
import org.ixvanix.manager.exception.ProgressLog.LogType;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.pkg.Component;

/**
 * Stands for the window's progress monitor: records what it is told, and cancels itself on the
 * first message that contains cancelOn.
 */
class RecordingMonitor extends UMNullProgressMonitor {
	/** What every monitor was told, in order, each message after its component's name. */
	static final List<String> ALL = Collections.synchronizedList(new ArrayList<String>());
	final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	private final Component component;
	private final String cancelOn;
	private volatile boolean canceled, cancelable = true, done;
	private volatile Exception error;
	private ArrayList<ICommonProgressMonitor> group;

	RecordingMonitor(Component component, String cancelOn) {
		this.component = component;
		this.cancelOn = cancelOn;
	}

	@Override public void setProgress(String msg, LogType type) {
		messages.add(msg);
		ALL.add(component.getPackageName() + ": " + msg);
		if (cancelOn != null && msg.contains(cancelOn)) {
			canceled = true;
		}
	}
	@Override public void done() { done = true; }
	@Override public boolean isDone() { return done; }
	@Override public boolean isCanceled() { return canceled; }
	@Override public void setCanceled(boolean value) { canceled = value; }
	@Override public boolean isCancelable() { return cancelable; }
	@Override public void setCancelable(boolean value) { cancelable = value; }
	@Override public void setError(Exception err) { error = err; }
	@Override public Exception getError() { return error; }
	@Override public void setMonitorGroup(ArrayList<ICommonProgressMonitor> monitorGroup) { group = monitorGroup; }
	@Override public ArrayList<ICommonProgressMonitor> getMonitorGroup() { return group; }
	@Override public Component getComponent() { return component; }

	/** Waits until the process has called done(), and gives the error code it ended with, or null. */
	ErrorCode awaitDone() throws InterruptedException {
		for (int i = 0; i < 1200 && !done; i++) {
			Thread.sleep(50);
		}
		if (!done) {
			throw new AssertionError("not done: " + messages);
		}
		return (error == null) ? null : ((UMException) error).getErrorCode();
	}

	int indexOf(String text) {
		return indexOf(messages, text);
	}

	/** The position of the first message containing text, -1 when none. */
	static int indexOf(List<String> messages, String text) {
		synchronized (messages) {
			for (int i = 0; i < messages.size(); i++) {
				if (messages.get(i).contains(text)) {
					return i;
				}
			}
		}
		return -1;
	}
}
