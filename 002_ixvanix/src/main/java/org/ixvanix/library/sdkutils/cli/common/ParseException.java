package org.ixvanix.library.sdkutils.cli.common;

/**
 * The arguments name no known command.
 */
public class ParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }
}
