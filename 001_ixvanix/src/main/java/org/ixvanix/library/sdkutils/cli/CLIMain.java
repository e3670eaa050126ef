/*
 * Runs one CLI invocation: parses the arguments against the shared command table, hands the result
 * to the executor, and turns any failure into a printed message and exit code 4.
 */
package org.ixvanix.library.sdkutils.cli;

import org.ixvanix.library.sdkutils.cli.common.CommandLine;
import org.ixvanix.library.sdkutils.cli.common.CommandParser;
import org.ixvanix.library.sdkutils.cli.common.DefaultParser;
import org.ixvanix.library.sdkutils.cli.common.OptionFormatException;
import org.ixvanix.library.sdkutils.cli.common.ParseException;

/**
 * SDK-Utils CLI entry point. Parses the command line arguments and executes
 * the given command.
 */
public class CLIMain {

	public static CLICommands COMMANDS = new CLICommands();

	private static CLICommandExecutor CLIExecutor = new CLICommandExecutor();
	

	// Exit codes
	public static final int EXITCODE_NORMAL = 0;
	public static final int EXITCODE_ERROR = 4;

	/**
	 * Main
	 * 
	 * @param args
	 *            parameters
	 */
	public static void main(String[] args) {
		int exitCode = EXITCODE_NORMAL;

		try {
			// parsing parameter
			CommandParser defaultParser = new DefaultParser();
			CommandLine cmdLine = defaultParser.parse(COMMANDS.getCommands(),
					args);

			// Any RuntimeException thrown by an executor method lands in the generic catch below,
			// which prints "Error: " and its message without help.
			CLIExecutor.execute(cmdLine);

		} catch (OptionFormatException oe) {
			System.out.println(oe.getMessage());
			exitCode = EXITCODE_ERROR;
			// display help
			oe.getCommnad().printHelp();

		} catch (ParseException pe) {
			System.out.println(pe.getMessage());
			exitCode = EXITCODE_ERROR;
			CLIMain.COMMANDS.getCommands().printHelp();
		} catch (Exception ex) {
			System.out.println("Error: " + ex.getMessage());
			exitCode = EXITCODE_ERROR;
		}

		// finalize
		finalizeCliMain();

		// Ends the JVM with 0 on success or 4 after any caught exception.
		System.exit(exitCode);
	}

	/**
	 * Finalize CLI
	 */
	private static void finalizeCliMain() {
	}

}
