package org.ixvanix.library.sdkutils.cli.common;

/**
 * An option of a command, and the value it was given on the command line.
 */
public class Option {
    private final String option;
    private final boolean hasArg;
    private final String argName;
    private final String description;
    private final boolean isRequired;
    private final String argValue;

    public Option(String option, boolean hasArg, String argName, String description, boolean isRequired) {
        this(option, hasArg, argName, description, isRequired, null);
    }

    /**
     * A copy of a defined option holding the value given for it.
     */
    public Option(Option option, String argValue) {
        this(option.option, option.hasArg, option.argName, option.description, option.isRequired, argValue);
    }

    private Option(String option, boolean hasArg, String argName, String description, boolean isRequired,
            String argValue) {
        this.option = option;
        this.hasArg = hasArg;
        this.argName = argName;
        this.description = description;
        this.isRequired = isRequired;
        this.argValue = argValue;
    }

    public String getOption() {
        return option;
    }

    public boolean isHasArg() {
        return hasArg;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public String getArgValue() {
        return argValue;
    }

    /**
     * The help line, e.g. "    --tool <tool>            Specifies the SDK tool (required)".
     */
    public String getHelpString() {
        String usage = hasArg ? option + " <" + argName + ">" : option;
        return String.format("    %-24s %s%s", usage, description, isRequired ? " (required)" : "");
    }
}
