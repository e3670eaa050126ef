package org.ixvanix.manager.linux;

import java.util.ArrayList;
import java.util.List;

import org.ixvanix.manager.util.ProgramController.ProcessInformation;
import org.ixvanix.manager.util.ShellParser;

/**
 * Reads the output of "ps -ax" (columns PID TTY STAT TIME COMMAND) into one ProcessInformation
 * per process. The header and lines without a numeric pid are skipped.
 */
public class LinuxShellRunningProgramParser extends ShellParser {

	private final List<ProcessInformation> processes = new ArrayList<ProcessInformation>();

	@Override
	public void parse(String line) {
		super.parse(line);
		String[] columns = line.trim().split("\\s+", 5);
		if (columns.length == 5 && columns[0].matches("\\d+")) {
			processes.add(new ProcessInformation(columns[0], columns[4], null));
		}
	}

	public List<ProcessInformation> getProcessInformation() {
		return processes;
	}
}
