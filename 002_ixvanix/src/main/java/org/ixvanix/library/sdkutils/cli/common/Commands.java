package org.ixvanix.library.sdkutils.cli.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The command table, in the order commands were added.
 */
public class Commands {
    private final Map<String, Command> commands = new LinkedHashMap<String, Command>();

    public void addCommand(String command, String description) {
        addCommand(null, command, description, null, true);
    }

    public void addCommand(String command, String description, Options options) {
        addCommand(null, command, description, options, true);
    }

    /**
     * Adds a command, also under an alias when one is given. A command that is not visible is
     * left out of the full help.
     */
    public void addCommand(String alias, String command, String description, Options options, boolean isVisible) {
        Command cmd = new Command(command, description, options, isVisible);
        commands.put(command, cmd);
        if (alias != null) {
            commands.put(alias, cmd);
        }
    }

    public boolean containsCommand(String command) {
        return commands.containsKey(command);
    }

    public Command getCommand(String command) {
        return commands.get(command);
    }

    /**
     * Prints the usage and the help of every visible command.
     */
    public void printHelp() {
        System.out.println("Usage: sdk-utils <command> [<options>]");
        for (Map.Entry<String, Command> entry : commands.entrySet()) {
            Command command = entry.getValue();
            if (command.isVisible() && entry.getKey().equals(command.getCommand())) {
                command.printHelp();
            }
        }
    }

    /**
     * Prints the help of one command.
     */
    public void printCommendHelp(String command) {
        commands.get(command).printHelp();
    }
}
