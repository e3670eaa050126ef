package org.ixvanix.library.sdkutils.cli.common;

/**
 * The result of parsing: the command given, holding the options given with it.
 */
public class CommandLine {
    private Command command;

    public Command getCommand() {
        return command;
    }

    public void setCommand(Command command) {
        this.command = command;
    }
}
