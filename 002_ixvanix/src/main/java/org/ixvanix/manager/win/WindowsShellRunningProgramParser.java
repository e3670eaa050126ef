package org.ixvanix.manager.win;

import java.util.ArrayList;
import java.util.List;

import org.ixvanix.manager.util.ProgramController.ProcessInformation;
import org.ixvanix.manager.util.ShellParser;

/**
 * Reads the output of checkRunningTaskList.vbs: one line per process with the process id, the
 * executable path and the command line, separated by tabs. Other lines are skipped.
 */
public class WindowsShellRunningProgramParser extends ShellParser {

	private final List<ProcessInformation> processes = new ArrayList<ProcessInformation>();

	@Override
	public void parse(String line) {
		super.parse(line);
		String[] columns = line.split("\t", 3);
		if (columns.length == 3 && columns[0].trim().matches("\\d+")) {
			processes.add(new ProcessInformation(columns[0].trim(), columns[2], columns[1]));
		}
	}

	public List<ProcessInformation> getProcessInformation() {
		return processes;
	}
}
