package org.ixvanix.manager.util;

import java.util.List;

import org.ixvanix.manager.linux.LinuxProgramController;
import org.ixvanix.manager.mac.MacProgramController;
import org.ixvanix.manager.win.WindowsProgramController;

/**
 * Finds the SDK programs that are running from the installed SDK. Each platform has its own
 * subclass; createProgramController() picks the one of the host.
 */
public abstract class ProgramController {

	/** Program names, as shown to the user. */
	public static final String PROG_NAME_IDE = "IDE";
	public static final String PROG_NAME_EMUL_MGR = "Emulator Manager";
	public static final String PROG_NAME_EMUL = "Emulator";
	public static final String PROG_NAME_DA = "Dynamic Analyzer";
	public static final String PROG_NAME_WEB_SIM = "Web Simulator";
	public static final String PROG_NAME_MANAGER = "Package Manager";
	public static final String PROG_NAME_MANAGER_CLI = "Package Manager CLI";
	public static final String PROG_NAME_UNINSTALLER = "SDK Uninstaller";

	/** Jar file names of the Java programs, matched in their command lines. */
	public static final String JAR_NAME_EMUL_MGR = "emulator-manager.jar";
	public static final String JAR_NAME_MANAGER = "PackageManagerV2.jar";
	public static final String JAR_NAME_MANAGER_CLI = "PackageManagerV2-cli.jar";
	public static final String JAR_NAME_UNINSTALLER = "PackageManagerV2-uninstaller.jar";

	/**
	 * Names (PROG_NAME_*) of the running SDK programs, one per process.
	 */
	public abstract List<String> getSDKProcessList();

	/**
	 * Names of the running Package Manager, its command line tool and the uninstaller, one per
	 * process.
	 */
	public abstract List<String> getPkgMgrProcessList();

	public static ProgramController createProgramController() {
		if (PlatformUtil.isWindows()) {
			return new WindowsProgramController();
		} else if (PlatformUtil.isMacOS()) {
			return new MacProgramController();
		}
		return new LinuxProgramController();
	}

	/**
	 * One running process as a process list shows it.
	 */
	public static class ProcessInformation {
		private final String pid;
		private final String command;
		private final String executablePath;

		public ProcessInformation(String pid, String command, String executablePath) {
			this.pid = pid;
			this.command = command;
			this.executablePath = executablePath;
		}

		public String getPid() {
			return pid;
		}

		/** The command line. */
		public String getCommand() {
			return command;
		}

		/** The executable file, or null where the process list does not show it. */
		public String getExecutablePath() {
			return executablePath;
		}
	}
}
