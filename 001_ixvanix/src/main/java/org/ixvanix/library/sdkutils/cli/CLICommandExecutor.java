package org.ixvanix.library.sdkutils.cli;

import java.util.Map;

import org.ixvanix.library.sdkutils.api.ISDKPackage;
import org.ixvanix.library.sdkutils.api.ISDKUtils;
import org.ixvanix.library.sdkutils.api.impl.SDKPackage;
import org.ixvanix.library.sdkutils.api.impl.SDKUtils;
import org.ixvanix.library.sdkutils.cli.common.Command;
import org.ixvanix.library.sdkutils.cli.common.CommandLine;
import org.ixvanix.library.sdkutils.cli.common.Option;
import org.ixvanix.library.sdkutils.service.ExecutorService;

/**
 * Maps each parsed command name to a handler. Handlers print results to standard output and report
 * any failure by throwing RuntimeException, which CLIMain prints as "Error: ..." and turns into
 * exit code 4.
 */
public class CLICommandExecutor {
	// SHOW-PACKAGE OPTIONS
	String showPackage = "show-package";
	// SHOW-PACKAGES OPTIONS
	String showPackages = "show-packages";

	/**
	 * Execute cli parser
	 * 
	 * @param cmdLine
	 *            command line parser
	 * @throws Exception
	 */
	public void execute(CommandLine cmdLine) throws Exception {
		// get command
		Command command = cmdLine.getCommand();

		//
		// Process command
		//
		if (command.getCommand().equals("--help")) {
			// Help options pick which command's help to print. show-package is tested first, so if
			// both are given only its help appears.
			if (command.hasRunOptions()) {
				if (command.getRunOptions().containsOption(showPackage)) {
					CLIMain.COMMANDS.getCommands().printCommendHelp(showPackage);		
				}
				else if (command.getRunOptions().containsOption(showPackages)) {	
					CLIMain.COMMANDS.getCommands().printCommendHelp(showPackages);					
				}				
			} else {
				CLIMain.COMMANDS.getCommands().printHelp();
			}
		} else if (command.getCommand().equals("show-sdk-path")) {
			doInstalledPath();
		} else if (command.getCommand().equals("show-sdkdata-path")) {
			doDataPath();
		} else if (command.getCommand().equals("show-sdk-version")) {
			doVersion();
		} else if (command.getCommand().equals("show-tool-path")) {
			// Stays null unless --tool is given. If it appears more than once, the last value
			// wins.
			String toolName = null;
			// get options
			for (Option option : command.getRunOptions().getOptions()) {

				if (option.getOption().equals("--tool")) {
					toolName = option.getArgValue();
				}
			} /* end of option loop */
			// show tool path
			doToolPath(toolName);
		} else if (command.getCommand().equals(showPackage)) {
			String pkgName = null;
			// --cache is a flag with no argument, so its presence alone enables the cache.
			boolean useCache = false;
			// get options
			for (Option option : command.getRunOptions().getOptions()) {
				if (option.getOption().equals("--pkg-name")) {
					pkgName = option.getArgValue();
				} else if (option.getOption().equals("--cache")) {
					useCache = true;
				}
			} /* end of option loop */

			// show package information
			doShowPackage(pkgName, useCache);

		} else if (command.getCommand().equals(showPackages)) {
			// The package object only collects filter values; they are read back from it for the
			// search call.
			SDKPackage sdkPkg = new SDKPackage();
			// Clears every filter so that any option not given on the command line is passed on as
			// null.
			initSDKPackage(sdkPkg);

			ISDKPackage.SearchPackageType pkgType = null;

			boolean useCache = false;
			// get options
			for (Option option : command.getRunOptions().getOptions()) {
				if (option.getOption().equals("--profile")) {
					sdkPkg.setProfile(ISDKPackage.Profile.getProfile(option.getArgValue()));
				} else if (option.getOption().equals("--version")) {
					sdkPkg.setPlatformVersion(ISDKPackage.PlatformVersion
							.getPlatformVersion(option.getArgValue()));
				} else if (option.getOption().equals("--ext-type")) {
					sdkPkg.setExtName(option.getArgValue());
				} else if (option.getOption().equals("--pkg-type")) {
					pkgType = ISDKPackage.SearchPackageType.getSearchPkgType(option
							.getArgValue());
				} else if (option.getOption().equals("--install-only")) {
					// Presence of the flag alone sets installedOnly to true for the search.
					sdkPkg.setInstalled(true);
				} else if (option.getOption().equals("--cache")) {
					useCache = true;
				}
			}

			doShowPackages(sdkPkg.getProfile(), sdkPkg.getPlatformVersion(),
					sdkPkg.getExtName(), pkgType, sdkPkg.isInstalled(),
					useCache);

		}

		else if (command.getCommand().equals("execute")) {
			String toolName = null;

			// get options
			for (Option option : command.getRunOptions().getOptions()) {
				if (option.getOption().equals("--tool")) {
					toolName = option.getArgValue();
				}
			} /* end of option loop */

			// process sdkutils-cmd(sub-command)
			doRunSDKTools(toolName);

		} else if (command.getCommand().equals("version")) {
			// show sdk-utils version
			showVersion();
		}

		else if (command.getCommand().equals("create-cache")) {
			// create cache-file
			doCreateCache();
		} else if (command.getCommand().equals("show-autoupdate")) {
			showAutoUpdate();
		} else if (command.getCommand().equals("set-autoupdate")) {
			String value = null;

			// get options
			for (Option option : command.getRunOptions().getOptions()) {
				if (option.getOption().equals("--value")) {
					value = option.getArgValue();
				}
			} /* end of option loop */

			setAutoUpdate(value);

		}
	}

	/**
	 * Execute a command to check whether Tizen SDK is updatable or not.
	 * 
	 * @param useCache
	 *            Whether check is done on cache fields or not value.
	 */
	public void doIsUpdatable(boolean useCache) {
		boolean isUpdatable = SDKUtils.getInstance().isUpdatable(useCache);

		System.out.println("Updatable: " + isUpdatable);
	}

	/**
	 * Execute a command to show package.
	 * 
	 * @param pkgName
	 *            Name to find packages matching with name.
	 * @param useCache
	 *            Specifies whether cache is used or not.
	 */
	public void doShowPackage(String pkgName, boolean useCache) {
		// A null map means no match and is an error. An empty map prints nothing and is not an
		// error.
		Map<String, ISDKPackage> pkgMap = SDKUtils.getInstance().getPackages(
				pkgName, useCache);

		// show package-list
		if (pkgMap != null) {
			for (Map.Entry<String, ISDKPackage> entry : pkgMap.entrySet()) {
				// Each value is cast to SDKPackage, so any other ISDKPackage implementation in the
				// map would throw ClassCastException.
				SDKPackage pkg = (SDKPackage) entry.getValue();
				System.out.println(pkg.getPackageInfoString());
			}
		} else {
			String errMsg = "No matching package found(" + pkgName + ")";
			throw new RuntimeException(errMsg);
		}
	}

	/**
	 * Execute a command to show packages filtered by profile, version,
	 * extension, type and installed.
	 * 
	 * @param profile
	 *            SDK package profile type
	 * @param version
	 *            SDK package platform version
	 * @param extName
	 *            SDK Specifies extension of package.
	 * @param searchPkgType
	 *            SDK Specifies extension of the package type.
	 * @param installedOnly
	 *            Specifies whether only installed or all packages.
	 * @param useCache
	 *            Specifies whether cache is used or not.
	 */
	public void doShowPackages(ISDKPackage.Profile profile, ISDKPackage.PlatformVersion version,
			String extName, ISDKPackage.SearchPackageType searchPkgType,
			boolean installedOnly, boolean useCache) {
		Map<String, ISDKPackage> pkgMap = SDKUtils.getInstance().getPackages(
				profile, version, extName, searchPkgType, installedOnly,
				useCache);

		// show package-list
		if (pkgMap != null) {

			// Columns are left-aligned and padded to 7, 45 and 10 characters. Longer values are
			// not cut and push the following columns right, e.g. a 50-character name shifts
			// Version by 5.
			System.out.println(String.format("%-7s %-45s %-10s %s", "Status",
					"Package Name", "Version", "Label"));

			for (Map.Entry<String, ISDKPackage> entry : pkgMap.entrySet()) {
				SDKPackage pkg = (SDKPackage) entry.getValue();
				System.out.println(String.format("%-7s %-45s %-10s %s",
						pkg.getStatus(), pkg.getName(), pkg.getVersion(),
						pkg.getLabel()));
			}
		} else {
			throw new RuntimeException(
					"There are no results that match your search");
		}

	}

	/**
	 * Execute a command to run Tizen SDK tool.
	 * 
	 * @param tool
	 *            Name of Tizen SDK tool(package-manager or tizen-studio).
	 */
	public void doRunSDKTools(String tool) {
		ISDKUtils.SdkTool sdkTool = ISDKUtils.SdkTool.getSdkTool(tool);

		// An unknown tool name fails here, before anything is executed.
		if (sdkTool == null)
			throw new RuntimeException("No matching sdk tool found");

		org.ixvanix.library.sdkutils.api.ISDKUtils.ExecuteResult ret = SDKUtils
				.getInstance().executeSDKTools(sdkTool);

		// Any result other than SUCCESS or NOT_INSTALLED is reported as a start failure.
		if (org.ixvanix.library.sdkutils.api.ISDKUtils.ExecuteResult.SUCCESS
				.equals(ret))
			System.out.printf("Run the %s.", sdkTool.toString());
		else if (org.ixvanix.library.sdkutils.api.ISDKUtils.ExecuteResult.NOT_INSTALLED
				.equals(ret)) {
			String errMsg = String.format("This %s is not installed.",
					sdkTool.toString());
			throw new RuntimeException(errMsg);
		} else {
			String errMsg = String.format("The %s has faild to start.",
					sdkTool.toString());
			throw new RuntimeException(errMsg);
		}
	}

	/**
	 * Execute a command to get the installed path of the Tizen SDK.
	 */
	public void doInstalledPath() {
		String path = SDKUtils.getInstance().getInstalledSDKPath();

		// Only the path is printed, so the output can be captured directly. A null path is an
		// error.
		if (path != null) {
			System.out.println(path);
		} else {
			throw new RuntimeException("Fail to get Tizen SDK installed path.");
		}
	}

	/**
	 * Execute a command to get the Tizen SDK data path.
	 */
	public void doDataPath() {
		String path = SDKUtils.getInstance().getInstalledSDKDataPath();

		if (path != null) {
			System.out.println(path);
		} else {
			throw new RuntimeException("Fail to get Tizen SDK Data path.");
		}
	}

	/**
	 * Execute a command to get the version of the Tizen SDK.
	 */
	public void doVersion() {
		String version = SDKUtils.getInstance().getSDKVersion();

		if (version != null) {
			System.out.println(version);
		} else {
			throw new RuntimeException("Fail to get Tizen SDK version.");
		}
	}

	/**
	 * Execute a command to get a path of Tizen SDK tool.
	 * 
	 * @param tool
	 *            Name of Tizen SDK tool(package-manager or tizen-studio).
	 */
	public void doToolPath(String tool) {
		ISDKUtils.SdkTool sdkTool = ISDKUtils.SdkTool.getSdkTool(tool);

		if (sdkTool == null)
			throw new RuntimeException("No matching sdk tool found");

		String toolPath = ExecutorService.getSDKToolPath(sdkTool);

		// A null path means the tool is not installed.
		if (toolPath == null) {
			String errMsg = String.format("This %s is not installed.",
					sdkTool.toString());
			throw new RuntimeException(errMsg);
		}

		System.out.println(toolPath);
	}

	/**
	 * Execute a command to create cache data of Tizen SDK tool.
	 */
	public void doCreateCache() {
		// The returned map is not used; only a null result is treated as a failure.
		Map<String, ISDKPackage> pkgMap = SDKUtils.getInstance().getPackages(
				"sdk-utils", true);
		if (pkgMap == null) {
			throw new RuntimeException("Fail to create cache-file.");
		}
	}

	/**
	 * Initialization the SDKPackage with a informations.
	 * 
	 * @param pkg
	 *            SDKPackage SDK Package.
	 */
	private void initSDKPackage(SDKPackage pkg) {
		pkg.setProfile(null);
		pkg.setPlatformVersion(null);
		pkg.setExtension(null);
		pkg.setType(null);
	}

	/**
	 * Show a version of the SDKUtils.
	 */
	private void showVersion() {
		// Hard-coded version string printed by the "version" command.
		System.out.println("SDK-Utils (0.2.12)");
	}

	/**
	 * Show a AutoUpdate value.
	 */
	private void showAutoUpdate() {
		boolean isAutoUpdate = SDKUtils.getInstance().isAutoUpdate();

		System.out.println(isAutoUpdate);
	}

	/**
	 * Set a automatic download update.
	 * 
	 * @param isAutoUpdateStr
	 *            SDK Update value (e.g. "true" or "false")
	 */
	private void setAutoUpdate(String isAutoUpdateStr) {
		boolean ret = true;
		// Matching is case-insensitive. Any other value, including null when --value is absent,
		// throws before the setting is touched. The success message echoes the argument as typed,
		// e.g. "TRUE".
		if ((isAutoUpdateStr != null)
				&& (isAutoUpdateStr.equalsIgnoreCase("true"))) {
			// set-autoupdate --value true
			ret = SDKUtils.getInstance().setAutoUpdate(true);
		} else if ((isAutoUpdateStr != null)
				&& (isAutoUpdateStr.equalsIgnoreCase("false"))) {
			// set-autoupdate --value false
			ret = SDKUtils.getInstance().setAutoUpdate(false);
		}

		else {
			throw new RuntimeException(
					"Fail to get argument. Please check argument(e.g. true or false).");
		}

		// ret is always assigned above when this is reached, since the only other path throws.
		if (ret == false) {
			throw new RuntimeException("Fail to set autoupdate.");
		} else {
			System.out.println(String.format("Success to set autoupdate(%s).",
					isAutoUpdateStr));
		}

	}
}
