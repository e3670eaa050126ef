/*
 * Builds the single table of command names, descriptions and options that the parser matches
 * arguments against and that help output is printed from. The constructor fills the table once
 * through createCommands, and getCommands hands it to CLIMain for parsing and to
 * CLICommandExecutor for help. Each command string registered here has to match a branch in
 * CLICommandExecutor.execute exactly, otherwise it parses but does nothing.
 */
package org.ixvanix.library.sdkutils.cli;

import org.ixvanix.library.sdkutils.cli.common.Commands;
import org.ixvanix.library.sdkutils.cli.common.Options;

public class CLICommands {
	/**
	 * Commands of the CLI
	 */
	private Commands commands = null;

	/**
	 * Construct CLICommand
	 */
	CLICommands() {
		// Filled once at construction; CLIMain holds the only instance in a static field, so every
		// lookup shares this table.
		commands = createCommands();
	}

	/**
	 * Creat infomation for Commands
	 * 
	 * @return Commands
	 */
	private Commands createCommands() {
		// Passed as the last argument to mark an option as required; options added through the
		// four-argument addOption leave this flag out.
		boolean isRequired = true;
		Commands commands = new Commands();

		commands.addCommand("show-sdk-path",
				"Show absolute path of the Tizen-sdk");

		commands.addCommand("show-sdkdata-path",
				"Show absolute path of the Tizen-sdk data");

		commands.addCommand("show-sdk-version", "Show version of the Tizen-sdk");

		commands.addCommand("show-autoupdate", "Show auto update value");

		Options setAutoUpdateOption = new Options();
		// The executor accepts only "true" or "false", in any letter case, for this value and
		// throws otherwise.
		setAutoUpdateOption.addOption("--value", true, "value",
				"Auto update value (e.g. true or false)", isRequired);
		commands.addCommand("set-autoupdate", "Set auto update value",
				setAutoUpdateOption);

		// Add options for show-tool-path
		Options tooPathOption = new Options();
		tooPathOption.addOption("--tool", true, "tool",
				"Specifies the SDK tool (e.g. tizen-studio, package-manager)",
				isRequired);

		commands.addCommand("show-tool-path",
				"Show the path of a specified SDK tool", tooPathOption);

		// Add options for show-package
		Options showPkgOpt1 = new Options();
		showPkgOpt1.addOption("--pkg-name", true, "package",
				"search for package", isRequired);
		// Flag without an argument value, so its value name is null; the executor only checks that
		// it is present.
		showPkgOpt1.addOption("--cache", false, null, "use cached file");
		commands.addCommand("show-package", "Show the package information",
				showPkgOpt1);

		// Add options for show-packages
		Options showPkgOpt2 = new Options();
		showPkgOpt2.addOption("--profile", true, "profile",
				"search package for specific profile (mobile/wearable/tv)");
		showPkgOpt2
				.addOption("--version", true, "version",
						"search package for specific platform version (2.3/2.3.1/2.4)");
		showPkgOpt2.addOption("--ext-type", true, "type", "type of extension");
		showPkgOpt2.addOption("--pkg-type", true, "type",
				"type of package (all/meta-pkg/real-pkg)");
		showPkgOpt2.addOption("--install-only", false, null,
				"search installed package");
		showPkgOpt2.addOption("--cache", false, null, "use cached file");
		commands.addCommand("show-packages",
				"Show multiple information of packagesr", showPkgOpt2);

		Options executeOpt = new Options();
		executeOpt.addOption("--tool",
				true,
				"tool",
				"Specifies the SDK tool for execution (e.g. tizen-studio, package-manager)",
				isRequired);
		commands.addCommand("execute", "execute a specified SDK tools",
				executeOpt);

		commands.addCommand("version", "Show the version");

		// Add options for help
		Options helpOptions = new Options();
		// These option names are the same strings the executor tests with containsOption, so
		// "--help show-package" prints help for just that command.
		helpOptions.addOption("show-package", false, null,
				"Help on a show-package command ");
		helpOptions.addOption("show-packages", false, null,
				"Help on a show-packages command");
		commands.addCommand("--help", "Help on a specific command", helpOptions);

		// Registered through the five-argument overload, unlike the others, with null and false
		// filling its extra arguments.
		commands.addCommand(null, "create-cache", "Create cache file", null, false);

		return commands;
	}

	/**
	 * Get Commands
	 * 
	 * @return CLI Commands
	 */
	public Commands getCommands() {
		return commands;
	}
}
