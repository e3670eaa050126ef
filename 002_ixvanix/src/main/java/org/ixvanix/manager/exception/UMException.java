package org.ixvanix.manager.exception;

import org.ixvanix.manager.exception.ErrorController.ErrorCode;

/**
 * The manager's checked exception. It carries an error code, whose texts say what went wrong, why
 * and what to do, and an optional additional message such as a file path or package name.
 */
public class UMException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ErrorCode errorCode;
	private final String additionalMessage;

	public UMException(ErrorCode errorCode) {
		this(errorCode, null, null);
	}

	public UMException(ErrorCode errorCode, String additionalMessage) {
		this(errorCode, additionalMessage, null);
	}

	public UMException(ErrorCode errorCode, Throwable cause) {
		this(errorCode, null, cause);
	}

	public UMException(ErrorCode errorCode, String additionalMessage, Throwable cause) {
		super(errorCode.getErrorMessage(), cause);
		this.errorCode = errorCode;
		this.additionalMessage = additionalMessage;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	/**
	 * Returns the detail given at construction, or null. getMessage() does not include it.
	 */
	public String getAdditionalMessage() {
		return additionalMessage;
	}

	public String getCauseMessage() {
		return errorCode.getCauseMessage();
	}

	public String getActionMessage() {
		return errorCode.getActionMessage();
	}

	/**
	 * True when the work was canceled, by the user or because other work failed, rather than
	 * failed by itself.
	 */
	public boolean isCancelException() {
		switch (errorCode) {
		case CANCELED_DOWNLOADING_PACKAGE_FILE:
		case INSTALLATION_CANCELED_BY_USER:
		case INSTALLATION_CANCELED_BY_FAILURE:
		case UNINSTALLATION_CANCELED_BY_USER:
		case UNINSTALLATION_CANCELED_BY_FAILURE:
		case UPDATING_CANCELED_BY_USER:
		case UPDATING_CANCELED_BY_FAILURE:
			return true;
		default:
			return false;
		}
	}
}
