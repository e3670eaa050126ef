/*
 * Reports running SDK tools and package-manager programs on macOS by classifying the command
 * column of a ps listing that requests pid, tty, stat, time and command. It keeps no cache and
 * runs no per-process shell commands, so each call reclassifies every row from its command text
 * alone. Each row adds at most one name, taken from the first check that matches, in the order the
 * list methods call them.
 */
package org.ixvanix.manager.mac;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.config.SDKInfo;
import org.ixvanix.manager.exception.IMShellCommandFail;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.manager.util.ProgramController;
import org.ixvanix.manager.util.ShellUtil;

public class MacProgramController extends ProgramController {

	/** Initiate Logger **/
	private static final Logger logger = Log.getLogger(MacProgramController.class);

	/**
	 * Duplicates appear when several processes of one program run; the list is empty both when no
	 * install path is set and when ps fails.
	 */
	@Override
	public List<String> getSDKProcessList() {

		List<String> result = new ArrayList<String>();
		// An empty install path would make every prefix and substring test below succeed.
		if (SDKInfo.getInstalledPath().isEmpty()) {
			return result;
		}

		String[] command = { "/bin/sh", "-c", "ps -ax -o pid,tty,stat,time,command" };

		MacShellRunningProgramParser parser = new MacShellRunningProgramParser();
		try {
			ShellUtil.execute(command, parser);
		} catch (IMShellCommandFail e1) {
			logger.trace("	Failed to get SDK pid's");
			return result;
		}

		List<ProcessInformation> pInfoList = parser.getProcessInformation();
		for (ProcessInformation processInfo : pInfoList) {

			if (isIDE(processInfo.getCommand())) {
				result.add(ProgramController.PROG_NAME_IDE);
			} else if (isEmulatorManager(processInfo.getCommand())) {
				result.add(ProgramController.PROG_NAME_EMUL_MGR);
			} else if (isEmulator(processInfo.getCommand())) {
				result.add(ProgramController.PROG_NAME_EMUL);
			} else if (isDynamicAnalyzer(processInfo.getCommand())) {
				result.add(ProgramController.PROG_NAME_DA);
			} else if (isWebSimulator(processInfo.getCommand())) {
				result.add(ProgramController.PROG_NAME_WEB_SIM);
			} else if (isManager(processInfo.getCommand())) {
				result.add(ProgramController.PROG_NAME_MANAGER);
			} else if (isUninstaller(processInfo.getCommand())) {
				result.add(ProgramController.PROG_NAME_UNINSTALLER);
			}

		}

		return result;

	}

	@Override
	public List<String> getPkgMgrProcessList() {

		List<String> result = new ArrayList<String>();
		if (SDKInfo.getInstalledPath().isEmpty()) {
			return result;
		}

		String[] command = { "/bin/sh", "-c", "ps -ax -o pid,tty,stat,time,command" };

		MacShellRunningProgramParser parser = new MacShellRunningProgramParser();
		try {
			ShellUtil.execute(command, parser);
		} catch (IMShellCommandFail e1) {
			logger.trace("	Failed to get SDK pid's");
			return result;
		}

		List<ProcessInformation> pInfoList = parser.getProcessInformation();
		for (ProcessInformation processInfo : pInfoList) {
			if (isManager(processInfo.getCommand())) {
				result.add(ProgramController.PROG_NAME_MANAGER);
			} else if (isManagerCli(processInfo.getCommand())) {
				result.add(ProgramController.PROG_NAME_MANAGER_CLI);
			} else if (isUninstaller(processInfo.getCommand())) {
				result.add(ProgramController.PROG_NAME_UNINSTALLER);
			}

		}

		return result;

	}

	/**
	 * Requires the command to start with the install path and to run from inside IDE.app's
	 * Contents/MacOS folder; package-private, unlike the other checks.
	 */
	boolean isIDE(String commandLine) {

		if (commandLine != null && commandLine.startsWith(SDKInfo.getInstalledPath())
				&& commandLine.contains("IDE.app/Contents/MacOS")) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Needs "-jar " immediately followed by the install path, so the jar must be named by a path
	 * starting with the install root, plus the emulator-manager app bundle folder.
	 */
	private boolean isEmulatorManager(String commandLine) {

		if (commandLine != null && commandLine.contains("-jar " + SDKInfo.getInstalledPath())
				&& commandLine.contains("emulator-manager.app/Contents/MacOS")) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Requires the command to start with the install path and contain emulator-x86.
	 */
	private boolean isEmulator(String commandLine) {

		if (commandLine != null && commandLine.startsWith(SDKInfo.getInstalledPath()) && commandLine.contains("emulator-x86")) {
			return true;
		} else {
			return false;
		}

	}
	
	/**
	 * Requires java and -jar anywhere, plus the dynamic analyzer's MacOS folder that PathUtil.get
	 * builds from the install path.
	 */
	private boolean isDynamicAnalyzer(String commandLine) {

		if (commandLine != null && commandLine.contains("java") && commandLine.contains("-jar")
				&& commandLine.contains(PathUtil.get(SDKInfo.getInstalledPath(),"tools/dynamic-analyzer/dynamic-analyzer.app/Contents/MacOS"))) {
			return true;
		} else {
			return false;
		}

	}

	// The web simulator is not detected on this platform.
	private boolean isWebSimulator(String commandLine) {
		return false;
	}

	/**
	 * The install path must directly follow "-path " with one space; the manager CLI and
	 * uninstaller checks use the same rule.
	 */
	private boolean isManager(String commandLine) {

		if (commandLine != null && commandLine.contains("java") && commandLine.contains("-jar " + ProgramController.JAR_NAME_MANAGER)
				&& commandLine.contains("-path " + SDKInfo.getInstalledPath())) {
			return true;
		} else {
			return false;
		}

	}

	private boolean isManagerCli(String commandLine) {

		if (commandLine != null && commandLine.contains("java")
				&& commandLine.contains("-jar " + ProgramController.JAR_NAME_MANAGER_CLI)
				&& commandLine.contains("-path " + SDKInfo.getInstalledPath())) {
			return true;
		} else {
			return false;
		}

	}

	private boolean isUninstaller(String commandLine) {

		if (commandLine != null && commandLine.contains("java")
				&& commandLine.contains("-jar " + ProgramController.JAR_NAME_UNINSTALLER)
				&& commandLine.contains("-path " + SDKInfo.getInstalledPath())) {
			return true;
		} else {
			return false;
		}

	}

}
