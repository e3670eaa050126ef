package org.ixvanix.library.sdkutils.cli.common;

/**
 * Turns the command line arguments into a CommandLine checked against a command table.
 */
public interface CommandParser {
    CommandLine parse(Commands commands, String[] arguments) throws ParseException;
}
