package org.ixvanix.manager.util;

/**
 * Collects what a command run by ShellUtil prints (stdout and stderr) and its exit code.
 * Subclasses read the lines into their own form by overriding parse(String).
 */
public class ShellParser {

	private final StringBuilder output = new StringBuilder();
	private int exitCode = -1;

	/**
	 * Called with each output line, in order.
	 */
	public void parse(String line) {
		if (output.length() > 0) {
			output.append('\n');
		}
		output.append(line);
	}

	/**
	 * The output lines joined with "\n".
	 */
	public String getOutputMessage() {
		return output.toString();
	}

	/**
	 * The exit code of the command, or -1 while it has not ended.
	 */
	public int getExitCode() {
		return exitCode;
	}

	void setExitCode(int exitCode) {
		this.exitCode = exitCode;
	}
}
