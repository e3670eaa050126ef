/*
 * Turns a raw argument array into a CommandLine. The first token picks a registered Command. When
 * that command has options, each later token must name one of its options, and an option that
 * takes an argument consumes the following token as its value. The parsed values go onto a copy of
 * the command, and required options are checked only after every token has been read.
 */
package org.ixvanix.library.sdkutils.cli.common;

import java.util.Arrays;
import java.util.Iterator;

/**
 * The CommandParser is the parser implementation class.
 * This class provides the main method to runs the parse command.
 * @see org.ixvanix.library.sdkutils.cli.common.CommandParser
 */
public class DefaultParser implements CommandParser {
    
    public DefaultParser() {}

    @Override
    public CommandLine parse(Commands commands, String[] arguments) throws ParseException {
        CommandLine commandLine = new CommandLine();
        Iterator<String> iterator = Arrays.asList(arguments).iterator();
        Command command = null;
        String cmdArg = null;
        // An empty array leaves cmdArg null, so the error below reads "null : Command not found".
        if (iterator.hasNext()) {
            cmdArg = iterator.next().trim();
            if (commands.containsCommand(cmdArg)) {
                command = commands.getCommand(cmdArg);
            }
        }

        if (command == null) {
            throw new ParseException(cmdArg + " : " + ("Command not found"));
        }

        // For a command without options, any tokens after the name are ignored rather than
        // rejected.
        if (!command.hasOptions()) {
            commandLine.setCommand(new Command(command));
            return commandLine;            
        } else {
            Options cmdOpts = new Options();
            while (iterator.hasNext()) {
                String arg = iterator.next().trim();
                if (!command.getOptions().containsOption(arg)) {
                    throw new OptionFormatException(arg + " is not valid option for action", command);
                    
                }
                Option option = command.getOptions().getOption(arg);                
                // Example: for the tokens build -o out, an -o that takes an argument gets out as
                // its value. A trailing -o with nothing after it fails instead.
                if (option.isHasArg()) {
                    if (iterator.hasNext()) {
                        cmdOpts.addOption(option, iterator.next().trim());
                    } else {
                        throw new OptionFormatException("Missing argument for " + option.getOption(), command);
                    }
                } else {
                    cmdOpts.addOption(option, null);                                       
                }
            }
            // Run options are stored on a new Command built from the registered one.
            command = new Command(command);
            command.setRunOptions(cmdOpts);
            commandLine.setCommand(command);

            String requiredOpt = command.getUndefinedRequiredOption();
            if (requiredOpt != null) {
                throw new OptionFormatException(requiredOpt + " " + ("must be defined for action"), command);
            }
            return commandLine;
        }
    }

}
