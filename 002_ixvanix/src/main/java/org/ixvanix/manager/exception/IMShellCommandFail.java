package org.ixvanix.manager.exception;

/**
 * Thrown when a shell command or script cannot be started or is interrupted. A command that runs
 * and ends with a non-zero exit code does not throw; its exit code is returned.
 */
public class IMShellCommandFail extends Exception {

	private static final long serialVersionUID = 1L;

	public IMShellCommandFail(String message, Throwable cause) {
		super(message, cause);
	}
}
