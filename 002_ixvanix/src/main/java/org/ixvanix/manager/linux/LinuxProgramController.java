/*
 * Reports which SDK tools and package-manager programs are running on Linux by classifying each
 * row of a ps -ax listing. Each public list method runs ps, calls forgetStalePids with the fresh
 * rows, then passes each row to a classifier that reads its pid-keyed maps before running any
 * is... check. Cheap substring tests on the ps command run first. Some checks then spawn readlink
 * or cat against /proc to compare the executable or full command line with
 * SDKInfo.getInstalledPath(). Both classifiers share pidToCommandMap, so calling either list
 * method also clears the other classifier's entries for changed pids.
 */
package org.ixvanix.manager.linux;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.config.SDKInfo;
import org.ixvanix.manager.exception.IMShellCommandFail;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.ProgramController;
import org.ixvanix.manager.util.ShellParser;
import org.ixvanix.manager.util.ShellUtil;

/**
 * Finds running SDK programs by scanning ps output and matching each process's command line and
 * executable path against the SDK install path. Verdicts are cached per pid, so the shell is not
 * called again for a pid already seen with the same command.
 */
public class LinuxProgramController extends ProgramController {

	/** Initiate Logger **/
	private static final Logger logger = Log.getLogger(LinuxProgramController.class);


	/**
	 * getSDKProcessNameFromProcessInformation and getPkgMgrProcessNameFromProcessInformation each
	 * keep their own cache. Entries are dropped when a pid leaves the ps listing or its command
	 * changes.
	 */
	HashMap<Integer, Boolean> pidToIsSDKProcessMap = new HashMap<Integer, Boolean>();
	/**
	 * Holds a name only for pids whose entry in pidToIsSDKProcessMap is true; a false verdict has
	 * no name stored.
	 */
	HashMap<Integer, String> pidToSDKProcessNameMap = new HashMap<Integer, String>();
	HashMap<Integer, Boolean> pidToIsPkgMgrProcessMap = new HashMap<Integer, Boolean>();
	HashMap<Integer, String> pidToPkgMgrProcessNameMap = new HashMap<Integer, String>();
	/**
	 * Command each pid had in the previous listing; forgetStalePids compares against it and then
	 * replaces it.
	 */
	HashMap<Integer, String> pidToCommandMap = new HashMap<Integer, String>();

	/**
	 * Clears all four verdict maps for any previously seen pid that is now gone or whose command
	 * text differs. For example, if pid 500 ran eclipse before and now runs bash, its cached
	 * verdict is dropped and it is classified again. Integer.parseInt throws NumberFormatException
	 * on a non-numeric pid field, which aborts the whole list call.
	 */
	private void forgetStalePids(List<ProcessInformation> pInfoList) {
		HashMap<Integer, String> current = new HashMap<Integer, String>();
		for (ProcessInformation pInfo : pInfoList) {
			current.put(Integer.parseInt(pInfo.getPid()), pInfo.getCommand());
		}
		for (Integer pid : pidToCommandMap.keySet()) {
			String command = current.get(pid);
			// A pid reused by a new process with an identical command keeps its old verdict.
			if (command == null || !command.equals(pidToCommandMap.get(pid))) {
				pidToIsSDKProcessMap.remove(pid);
				pidToSDKProcessNameMap.remove(pid);
				pidToIsPkgMgrProcessMap.remove(pid);
				pidToPkgMgrProcessNameMap.remove(pid);
			}
		}
		// Replacing rather than merging means pids missing from this listing are forgotten
		// entirely.
		pidToCommandMap = current;
	}

	/**
	 * The first check in this order that matches wins, so each pid maps to at most one name;
	 * returns null for other processes.
	 */
	private String getSDKProcessNameFromProcessInformation(ProcessInformation pInfo) {

		int pid = Integer.parseInt(pInfo.getPid());
		Boolean isSDKProcess = pidToIsSDKProcessMap.get(pid);
		String processName = null;

		if (isSDKProcess == null) {
			if (isIDE(pInfo)) {
				processName = ProgramController.PROG_NAME_IDE;
			} else if (isEmulatorManager(pInfo)) {
				processName = ProgramController.PROG_NAME_EMUL_MGR;
			} else if (isEmulator(pInfo)) {
				processName = ProgramController.PROG_NAME_EMUL;
			} else if (isDynamicAnalyzer(pInfo)) {
				processName = ProgramController.PROG_NAME_DA;
			} else if (isWebSimulator(pInfo)) {
				processName = ProgramController.PROG_NAME_WEB_SIM;
			} else if (isManager(pInfo)) {
				processName = ProgramController.PROG_NAME_MANAGER;
			} else if (isUninstaller(pInfo)) {
				processName = ProgramController.PROG_NAME_UNINSTALLER;
			}
			// Negative verdicts are cached too, so unrelated processes are classified once per pid
			// instead of on every poll.
			isSDKProcess = processName != null;
			pidToIsSDKProcessMap.put(pid, isSDKProcess);
			if (isSDKProcess) {
				pidToSDKProcessNameMap.put(pid, processName);
			}
		} else if (isSDKProcess == true) {
			processName = pidToSDKProcessNameMap.get(pid);
		}

		return processName;

	}

	/**
	 * Uses the same caching scheme with its own maps and only the manager, manager CLI and
	 * uninstaller checks, so one pid can hold different verdicts in the two caches.
	 */
	private String getPkgMgrProcessNameFromProcessInformation(ProcessInformation pInfo) {

		int pid = Integer.parseInt(pInfo.getPid());
		Boolean isPkgMgrProcess = pidToIsPkgMgrProcessMap.get(pid);
		String processName = null;

		if (isPkgMgrProcess == null) {

			if (isManager(pInfo)) {
				processName = ProgramController.PROG_NAME_MANAGER;
			} else if (isManagerCli(pInfo)) {
				processName = ProgramController.PROG_NAME_MANAGER_CLI;
			} else if (isUninstaller(pInfo)) {
				processName = ProgramController.PROG_NAME_UNINSTALLER;
			}

			isPkgMgrProcess = processName != null;
			pidToIsPkgMgrProcessMap.put(pid, isPkgMgrProcess);
			if (isPkgMgrProcess) {
				pidToPkgMgrProcessNameMap.put(pid, processName);
			}
		} else if (isPkgMgrProcess == true) {
			processName = pidToPkgMgrProcessNameMap.get(pid);
		}

		return processName;

	}

	/**
	 * cat -A renders the NUL separators between arguments as ^@, giving one printable string that
	 * starts with the executable as launched; returns null when the shell call fails.
	 */
	private String getCommandLineOutput(int pid) {

		String pidCmd = "cat -A /proc/" + pid + "/cmdline";
		ShellParser parser = new ShellParser();

		try {
			ShellUtil.execute(pidCmd, parser);
		} catch (IMShellCommandFail e) {
			logger.throwing(e);
			return null;
		}
		return parser.getOutputMessage();

	}

	/**
	 * readlink -m follows every symlink to a canonical path without requiring the components to
	 * exist; returns null when the shell call fails.
	 */
	private String getExecutePathOutput(int pid) {

		String pidCmd = "readlink -m /proc/" + pid + "/exe";
		ShellParser parser = new ShellParser();

		try {
			ShellUtil.execute(pidCmd, parser);
		} catch (IMShellCommandFail e) {
			logger.throwing(e);
			return null;
		}
		return parser.getOutputMessage();
	}

	/**
	 * Adds one name per matching process, so two running emulators yield the emulator name twice;
	 * order follows the ps listing.
	 */
	@Override
	public List<String> getSDKProcessList() {

		List<String> result = new ArrayList<String>();
		// With an empty install path every startsWith or contains test against it would succeed,
		// so the method returns no programs instead of scanning.
		if (SDKInfo.getInstalledPath().isEmpty()) {
			return result;
		}

		String[] command = { "/bin/sh", "-c", "ps -ax" };
		LinuxShellRunningProgramParser parser = new LinuxShellRunningProgramParser();

		try {
			ShellUtil.execute(command, parser);
		} catch (IMShellCommandFail e1) {
			logger.trace("	Failed to get SDK pid's");
			return result;
		}

		List<ProcessInformation> pInfoList = parser.getProcessInformation();
		// Must run before classification so that verdicts for exited or changed pids are not
		// reused.
		forgetStalePids(pInfoList);

		for (ProcessInformation processInfo : pInfoList) {
			String processName = getSDKProcessNameFromProcessInformation(processInfo);
			if (processName != null) {
				result.add(processName);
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

		String[] command = { "/bin/sh", "-c", "ps -ax" };
		LinuxShellRunningProgramParser parser = new LinuxShellRunningProgramParser();

		try {
			ShellUtil.execute(command, parser);
		} catch (IMShellCommandFail e1) {
			logger.trace("	Failed to get SDK pid's");
			return result;
		}

		List<ProcessInformation> pInfoList = parser.getProcessInformation();
		forgetStalePids(pInfoList);

		for (ProcessInformation processInfo : pInfoList) {
			String processName = getPkgMgrProcessNameFromProcessInformation(processInfo);
			if (processName != null) {
				result.add(processName);
			}
		}
		return result;

	}
	
	/**
	 * Tries the resolved executable first and falls back to the command line, so this can cost two
	 * shell calls per process; a match on either one is enough.
	 */
	private boolean isProcessRunningInInstalledPath(ProcessInformation pInfo) {

		int pid = Integer.parseInt(pInfo.getPid());
		String output = getExecutePathOutput(pid);

		if (output != null && output.startsWith(SDKInfo.getInstalledPath())) {
			return true;
		}

		output = getCommandLineOutput(pid);
		if (output != null && output.startsWith(SDKInfo.getInstalledPath())) {
			return true;
		}

		return false;

	}


	/**
	 * The substring test on the ps command avoids spawning shells for processes that cannot be the
	 * IDE.
	 */
	private boolean isIDE(ProcessInformation pInfo) {

		if (!pInfo.getCommand().contains("eclipse")) {
			return false;
		}
		if (isProcessRunningInInstalledPath(pInfo)) {
			return true;
		}

		return false;
	}

	/**
	 * Uses the ps command alone, with no /proc lookup: it needs java, "-jar " directly followed by
	 * the emulator manager jar name, and the install path anywhere in the command.
	 */
	private boolean isEmulatorManager(ProcessInformation pInfo) {

		String command = pInfo.getCommand();
		if (command != null && command.contains("java")
				&& command.contains("-jar " + ProgramController.JAR_NAME_EMUL_MGR)
				&& command.contains(SDKInfo.getInstalledPath())) {
			return true;
		}
		return false;

	}

	/******************************************************
	 * 
	 * Linux part checks only emulator-x86 process
	 * If options change, check this methods again.
	 *****************************************************/
	private boolean isEmulator(ProcessInformation pInfo) {

		if (!pInfo.getCommand().contains("emulator-x86")) {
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

	/**
	 * Needs websimulator, html and the install path all in the ps command; no shell call is made.
	 */
	private boolean isWebSimulator(ProcessInformation pInfo) {

		if (pInfo.getCommand().contains("websimulator") && pInfo.getCommand().contains("html")) {
			if (pInfo.getCommand().contains(SDKInfo.getInstalledPath())) {
				return true;
			}
			return false;
		}
		return false;

	}

	/**
	 * The install path must directly follow "-path " with one space; the manager CLI and
	 * uninstaller checks below apply the same rule.
	 */
	private boolean isManager(ProcessInformation pInfo) {

		String command = pInfo.getCommand();
		if (command != null && command.contains("java") && command.contains("-jar " + ProgramController.JAR_NAME_MANAGER)
				&& command.contains("-path " + SDKInfo.getInstalledPath())) {
			return true;
		}

		return false;

	}

	private boolean isManagerCli(ProcessInformation pInfo) {

		String command = pInfo.getCommand();
		if (command != null && command.contains("java")
				&& command.contains("-jar " + ProgramController.JAR_NAME_MANAGER_CLI)
				&& command.contains("-path " + SDKInfo.getInstalledPath())) {
			return true;
		}
		return false;

	}

	private boolean isUninstaller(ProcessInformation pInfo) {

		String command = pInfo.getCommand();
		if (command != null && command.contains("java")
				&& command.contains("-jar " + ProgramController.JAR_NAME_UNINSTALLER)
				&& command.contains("-path " + SDKInfo.getInstalledPath())) {
			return true;
		}
		return false;
	}

}
