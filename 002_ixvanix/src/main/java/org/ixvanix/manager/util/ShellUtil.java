package org.ixvanix.manager.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.InstallController;
import org.ixvanix.manager.core.config.SDKInfo;
import org.ixvanix.manager.exception.ErrorController.ErrorCode;
import org.ixvanix.manager.exception.IMShellCommandFail;
import org.ixvanix.manager.exception.UMException;

/**
 * Runs commands and scripts, feeding their output lines to a parser and returning the exit code.
 */
public class ShellUtil {

	private static final Logger logger = Log.getLogger(ShellUtil.class);

	private ShellUtil() {
	}

	/**
	 * Runs a command line split at white space, like Runtime.exec(String). Arguments cannot
	 * contain blanks; use the String[] form for them.
	 */
	public static int execute(String command, ShellParser parser) throws IMShellCommandFail {
		return execute(command, null, null, parser, null);
	}

	public static int execute(String[] command, ShellParser parser) throws IMShellCommandFail {
		return run(Arrays.asList(command), null, null, parser, null);
	}

	/**
	 * Runs a command with the SDK paths and the sudo helper in its environment (INSTALLED_PATH,
	 * SDK_DATA_PATH, TSUDO), e.g. "/bin/sh -c '$TSUDO apt -y install x'".
	 */
	public static int execute(String[] command, SDKInfo sdkInfo, InstallController installController,
			ShellParser parser) throws IMShellCommandFail {
		String[] env = { "INSTALLED_PATH=" + SDKInfo.getInstalledPath(), "SDK_DATA_PATH=" + SDKInfo.getSdkDataPath(),
				"TSUDO=" + installController.getTSudoPath() };
		return run(Arrays.asList(command), env, null, parser, null);
	}

	/**
	 * @param env "NAME=value" entries added to the inherited environment, or null
	 * @param workDir the working directory, or null for the current one
	 * @param errorParser receives the stderr lines; when null they go to parser with stdout
	 */
	public static int execute(String command, String[] env, File workDir, ShellParser parser,
			ShellParser errorParser) throws IMShellCommandFail {
		List<String> tokens = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(command);
		while (tokenizer.hasMoreTokens()) {
			tokens.add(tokenizer.nextToken());
		}
		return run(tokens, env, workDir, parser, errorParser);
	}

	/**
	 * Runs a package's install or remove script (or a built-in script) in the script's directory.
	 * Scripts get the environment INSTALLED_PATH, SDK_DATA_PATH, PKG_NAME (when given),
	 * MAKESHORTCUT_PATH, REMOVESHORTCUT_PATH, TSUDO, CLI_MODE and USER_PASSWORD (when set). On
	 * Windows .vbs scripts run with cscript and others with cmd; elsewhere a script runs with the
	 * interpreter of its "#!" line, or /bin/sh.
	 *
	 * @return true when the script exits with 0
	 */
	public static boolean executeScript(File script, String pkgName, ShellParser parser)
			throws IMShellCommandFail, UMException {
		if (!script.isFile()) {
			throw new UMException(ErrorCode.INTERNAL_ERROR, "Script not found: " + script.getAbsolutePath());
		}
		InstallController installController = InstallController.getInstance();
		List<String> env = new ArrayList<String>();
		env.add("INSTALLED_PATH=" + SDKInfo.getInstalledPath());
		env.add("SDK_DATA_PATH=" + SDKInfo.getSdkDataPath());
		if (pkgName != null) {
			env.add("PKG_NAME=" + pkgName);
		}
		env.add("MAKESHORTCUT_PATH=" + installController.getMakeShortCutPath());
		env.add("REMOVESHORTCUT_PATH=" + installController.getRemoveShortCutPath());
		env.add("TSUDO=" + installController.getTSudoPath());
		env.add("CLI_MODE=" + installController.isCLIMode());
		if (installController.getUserPassword() != null) {
			env.add("USER_PASSWORD=" + installController.getUserPassword());
		}

		List<String> command = new ArrayList<String>();
		String path = script.getAbsolutePath();
		if (PlatformUtil.isWindows()) {
			if (path.toLowerCase().endsWith(".vbs")) {
				command.addAll(Arrays.asList("cscript", "//NoLogo"));
			} else {
				command.addAll(Arrays.asList("cmd", "/c"));
			}
		} else {
			command.addAll(getInterpreter(script));
		}
		command.add(path);

		int exitCode = run(command, env.toArray(new String[0]), script.getParentFile(), parser, null);
		return exitCode == 0;
	}

	/**
	 * The words of the script's "#!" line, e.g. "#!/bin/bash -e" gives [/bin/bash, -e]; /bin/sh
	 * when there is none.
	 */
	private static List<String> getInterpreter(File script) throws UMException {
		try (BufferedReader reader = Files.newBufferedReader(script.toPath(), Charset.defaultCharset())) {
			String first = reader.readLine();
			if (first != null && first.startsWith("#!") && !first.substring(2).trim().isEmpty()) {
				return Arrays.asList(first.substring(2).trim().split("\\s+"));
			}
		} catch (IOException e) {
			throw new UMException(ErrorCode.INTERNAL_ERROR, script.getAbsolutePath(), e);
		}
		return Arrays.asList("/bin/sh");
	}

	private static int run(List<String> command, String[] env, File workDir, ShellParser parser,
			ShellParser errorParser) throws IMShellCommandFail {
		logger.trace("Execute => " + command);
		ProcessBuilder builder = new ProcessBuilder(command);
		if (workDir != null) {
			builder.directory(workDir);
		}
		if (env != null) {
			Map<String, String> environment = builder.environment();
			for (String entry : env) {
				int index = entry.indexOf('=');
				if (index > 0) {
					environment.put(entry.substring(0, index), entry.substring(index + 1));
				}
			}
		}
		builder.redirectErrorStream(errorParser == null);
		try {
			Process process = builder.start();
			process.getOutputStream().close();
			Thread errorReader = null;
			if (errorParser != null) {
				errorReader = new Thread(() -> readLines(process.getErrorStream(), errorParser));
				errorReader.start();
			}
			readLines(process.getInputStream(), parser);
			int exitCode = process.waitFor();
			if (errorReader != null) {
				errorReader.join();
			}
			parser.setExitCode(exitCode);
			logger.trace("Exit code => " + exitCode);
			return exitCode;
		} catch (IOException e) {
			throw new IMShellCommandFail("Cannot execute " + command, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IMShellCommandFail("Interrupted while executing " + command, e);
		}
	}

	private static void readLines(InputStream in, ShellParser parser) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.defaultCharset()))) {
			String line;
			while ((line = reader.readLine()) != null) {
				parser.parse(line);
			}
		} catch (IOException e) {
			logger.throwing(e);
		}
	}
}
