package org.ixvanix.library.sdkutils.cli.common;

/**
 * A command with the options it accepts and, once parsed, the options it was given (run options).
 */
public class Command {
    private final String command;
    private final String description;
    private final Options options;
    private final boolean isVisible;
    private Options runOptions;

    public Command(String command, String description, Options options, boolean isVisible) {
        this.command = command;
        this.description = description;
        this.options = options;
        this.isVisible = isVisible;
    }

    /**
     * A copy of a defined command, without run options.
     */
    public Command(Command command) {
        this(command.command, command.description, command.options, command.isVisible);
    }

    public String getCommand() {
        return command;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public boolean hasOptions() {
        return options != null && !options.getOptions().isEmpty();
    }

    public Options getOptions() {
        return options;
    }

    /**
     * False when no option was given, even if the run options were set to an empty set.
     */
    public boolean hasRunOptions() {
        return runOptions != null && !runOptions.getOptions().isEmpty();
    }

    public Options getRunOptions() {
        return runOptions;
    }

    public void setRunOptions(Options runOptions) {
        this.runOptions = runOptions;
    }

    /**
     * The first required option that was not given, or null.
     */
    public String getUndefinedRequiredOption() {
        for (Option option : options.getOptions()) {
            if (option.isRequired() && !runOptions.containsOption(option.getOption())) {
                return option.getOption();
            }
        }
        return null;
    }

    /**
     * Prints the command, its description and one line per option.
     */
    public void printHelp() {
        System.out.println(String.format("  %-22s %s", command, description));
        if (hasOptions()) {
            for (Option option : options.getOptions()) {
                System.out.println(option.getHelpString());
            }
        }
    }
}
