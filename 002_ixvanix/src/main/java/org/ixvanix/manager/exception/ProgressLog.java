package org.ixvanix.manager.exception;

/**
 * One progress message of an install or uninstall, kept with its type so that errors can be
 * highlighted when the log is shown.
 */
public class ProgressLog {

	public enum LogType {
		ERROR, INFO
	}

	private final String message;
	private final LogType type;

	public ProgressLog(String message, LogType type) {
		this.message = message;
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public LogType getType() {
		return type;
	}
}
