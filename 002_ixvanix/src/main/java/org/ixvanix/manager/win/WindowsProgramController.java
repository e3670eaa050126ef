/*
 * Finds which SDK-related programs are running on Windows by copying a VBScript from the classpath
 * to a temp file, running it with cscript from the SDK install directory, and parsing its output
 * into ProcessInformation records. Both public methods share this pipeline and differ only in
 * which classifiers they apply to each record. A classifier matches on substrings of the process
 * command line plus a check that the executable, or for some programs the command line, lies under
 * SDKInfo.getInstalledPath(). Each record maps to at most one program name constant inherited from
 * ProgramController.
 */
package org.ixvanix.manager.win;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.config.SDKInfo;
import org.ixvanix.manager.exception.IMShellCommandFail;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.manager.util.ProgramController;
import org.ixvanix.manager.util.ShellUtil;

/**
 * This class manages program in Windows OS.
 */
public class WindowsProgramController extends ProgramController {
	/**
	 * Classpath resource of the process-listing script; the name and extension below are passed
	 * with it to PathUtil.getTempFileFromResource.
	 */
	private static final String VBSCRIPT_OF_CHECKING_RUNNING_PROGRAM = "/res/desktop_directory/checkRunningTaskList.vbs";
	private static final String VBSCRIPT_NAME_OF_CHECKING_RUNNING_PROGRAM = "checkRunningTaskList";
	private static final String VBSCRIPT_EXTENTION_OF_CHECKING_RUNNING_PROGRAM = ".vbs";

	private static final Logger logger = Log.getLogger(WindowsProgramController.class);

	/**
	 * Get running process list that using the installed sdk
	 * @return running process list that using the installed sdk
	 */
	@Override
	public List<String> getSDKProcessList() {
		// One entry is added per matching process, so duplicates are kept: two Package Manager
		// processes yield PROG_NAME_MANAGER twice.
		ArrayList<String> result = new ArrayList<String>();
		File script = null;
		try {
			// An IOException here, a null script or a failed command each makes the method
			// return an empty list.
			script = PathUtil.getTempFileFromResource(VBSCRIPT_OF_CHECKING_RUNNING_PROGRAM,
							VBSCRIPT_NAME_OF_CHECKING_RUNNING_PROGRAM,
							VBSCRIPT_EXTENTION_OF_CHECKING_RUNNING_PROGRAM);
		} catch (IOException e) {
			logger.error("Failed to crate temp file from resource");
			logger.error(e);
			return result;
		}

		if (script == null) {
			return result;
		}

		StringBuffer command = new StringBuffer();
		// cscript runs the script by absolute path, while the working directory passed below is
		// the SDK installed path.
		command.append("cscript " + script.getAbsolutePath());

		WindowsShellRunningProgramParser parser = new WindowsShellRunningProgramParser();
		try {
			ShellUtil.execute(command.toString(), null, new File(SDKInfo.getInstalledPath()), parser,
					null);
		} catch (IMShellCommandFail e) {
			logger.error("Failed to get SDK pid's");
			logger.throwing(e);
			return result;
		}
		List<ProcessInformation> pInfoList = parser.getProcessInformation();
		// The else-if chain means the first classifier that matches wins, so a process is never
		// counted under two names.
		for (ProcessInformation pInfo : pInfoList) {
			if (isIDE(pInfo)) {
				result.add(PROG_NAME_IDE);
			} else if (isEmulatorManager(pInfo)) {
				result.add(PROG_NAME_EMUL_MGR);
			} else if (isEmulator(pInfo)) {
				result.add(PROG_NAME_EMUL);
			} else if (isDynamicAnalyzer(pInfo)) {
				result.add(PROG_NAME_DA);
			} else if (isWebSimulator(pInfo)) {
				result.add(PROG_NAME_WEB_SIM);
			} else if (isManager(pInfo)) {
				result.add(PROG_NAME_MANAGER);
			} else if (isUninstaller(pInfo)) {
				result.add(PROG_NAME_UNINSTALLER);
			}
		}

		return result;
	}

	/**
	 * Get process list of package manager programs.
	 * @return process list of package manager programs
	 */
	@Override
	public List<String> getPkgMgrProcessList() {
		// Same script, command and error handling as getSDKProcessList; only the classification
		// below differs.
		ArrayList<String> result = new ArrayList<String>();
		File script = null;
		try {
			script =
					PathUtil.getTempFileFromResource(
							VBSCRIPT_OF_CHECKING_RUNNING_PROGRAM,
							VBSCRIPT_NAME_OF_CHECKING_RUNNING_PROGRAM,
							VBSCRIPT_EXTENTION_OF_CHECKING_RUNNING_PROGRAM);
		} catch (IOException e) {
			logger.error("Failed to crate temp file from resource");
			logger.error(e);
			return result;
		}

		if (script == null) {
			return result;
		}

		StringBuffer command = new StringBuffer();
		command.append("cscript " + script.getAbsolutePath());

		WindowsShellRunningProgramParser parser = new WindowsShellRunningProgramParser();
		try {
			ShellUtil.execute(command.toString(), null, new File(SDKInfo.getInstalledPath()), parser, null);
		} catch (IMShellCommandFail e) {
			logger.error("Failed to get SDK pid's");
			logger.throwing(e);
			return result;
		}
		List<ProcessInformation> pInfoList = parser.getProcessInformation();
		// Only the three package-manager programs are recognised here; any other process is
		// skipped, so an empty list means none of them is running.
		for (ProcessInformation pInfo : pInfoList) {
			if (isManager(pInfo)) {
				result.add(PROG_NAME_MANAGER);
			} else if (isManagerCli(pInfo)) {
				result.add(PROG_NAME_MANAGER_CLI);
			} else if (isUninstaller(pInfo)) {
				result.add(PROG_NAME_UNINSTALLER);
			}
		}

		return result;
	}

	/**
	 * A process counts only if its command contains the executable name and its executable path
	 * starts with the installed path.
	 */
	private boolean isEmulatorManager(ProcessInformation pInfo) {
		if (!pInfo.getCommand().contains("emulator-manager.exe")) {
			return false;
		}
		if (isProcessRunningInInstalledPath(pInfo)) {
			return true;
		}
		return false;
	}

	private boolean isWebSimulator(ProcessInformation pInfo) {
		if (pInfo.getCommand().contains("websimulator") && pInfo.getCommand().contains("html")) {
			// Here the installed path is tested against the whole command line, not the executable
			// path, so the match depends on the arguments naming something under the SDK
			// directory.
			if (pInfo.getCommand().contains(SDKInfo.getInstalledPath())) {
				return true;
			}
			return false;
		}
		return false;
	}

	private boolean isEmulator(ProcessInformation pInfo) {
		if (!pInfo.getCommand().contains("emulator-x86")) {
			return false;
		}
		if (isProcessRunningInInstalledPath(pInfo)) {
			return true;
		}
		return false;
	}

	private boolean isIDE(ProcessInformation pInfo) {
		if (!pInfo.getCommand().contains("eclipse.exe")) {
			return false;
		}
		if (isProcessRunningInInstalledPath(pInfo)) {
			return true;
		}
		return false;
	}

	private boolean isDynamicAnalyzer(ProcessInformation pInfo) {
		if (!pInfo.getCommand().contains("dynamic-analyzer")) {
			return false;
		}
		if (isProcessRunningInInstalledPath(pInfo)) {
			return true;
		}
		return false;
	}

	private boolean isManager(ProcessInformation pInfo) {
		String command = pInfo.getCommand();
		// All four substrings are required; for example "java.exe -jar <JAR_NAME_MANAGER> -path
		// C:\sdk" matches when the installed path is C:\sdk. "-path " includes the trailing space,
		// so the option must be followed by a separate value.
		if (command != null && command.contains("java.exe")
				&& command.contains(JAR_NAME_MANAGER) && command.contains("-path ")
				&& command.contains(SDKInfo.getInstalledPath())) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isManagerCli(ProcessInformation pInfo) {
		String command = pInfo.getCommand();
		if (command != null && command.contains("java.exe")
				&& command.contains(JAR_NAME_MANAGER_CLI) && command.contains("-path ")
				&& command.contains(SDKInfo.getInstalledPath())) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isUninstaller(ProcessInformation pInfo) {
		String command = pInfo.getCommand();
		if (command != null && command.contains("java.exe")
				&& command.contains(JAR_NAME_UNINSTALLER)
				&& command.contains("-path ")
				&& command.contains(SDKInfo.getInstalledPath())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A null executable path returns false; otherwise this is a case-sensitive String.startsWith
	 * test against the installed path.
	 */
	private boolean isProcessRunningInInstalledPath(ProcessInformation pInfo) {
		String excutablePath = pInfo.getExecutablePath();
		if (excutablePath != null && excutablePath.startsWith(SDKInfo.getInstalledPath())) {
			return true;
		}
		return false;
	}
}
