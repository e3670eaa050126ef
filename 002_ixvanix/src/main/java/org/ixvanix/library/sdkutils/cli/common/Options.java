package org.ixvanix.library.sdkutils.cli.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of a command in the order they were added.
 */
public class Options {
    private final List<Option> options = new ArrayList<Option>();

    public void addOption(String opt, boolean hasArg, String argName, String description, boolean isRequired) {
        options.add(new Option(opt, hasArg, argName, description, isRequired));
    }

    public void addOption(String opt, boolean hasArg, String argName, String description) {
        addOption(opt, hasArg, argName, description, false);
    }

    /**
     * Adds a copy of a defined option holding the value given for it.
     */
    public void addOption(Option option, String argValue) {
        options.add(new Option(option, argValue));
    }

    public boolean containsOption(String opt) {
        return getOption(opt) != null;
    }

    public Option getOption(String opt) {
        for (Option option : options) {
            if (option.getOption().equals(opt)) {
                return option;
            }
        }
        return null;
    }

    public List<Option> getOptions() {
        return options;
    }
}
