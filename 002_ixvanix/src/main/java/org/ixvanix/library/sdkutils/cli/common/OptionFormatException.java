package org.ixvanix.library.sdkutils.cli.common;

/**
 * The options given do not fit the command; it carries the command so its help can be shown.
 */
public class OptionFormatException extends ParseException {
    private static final long serialVersionUID = 1L;

    private final Command command;

    public OptionFormatException(String message, Command command) {
        super(message);
        this.command = command;
    }

    public Command getCommnad() {
        return command;
    }
}
