package org.ixvanix.manager.mac;

import org.ixvanix.manager.linux.LinuxShellRunningProgramParser;

/**
 * Reads the output of "ps -ax -o pid,tty,stat,time,command", whose columns are those of the Linux
 * "ps -ax", into one ProcessInformation per process.
 */
public class MacShellRunningProgramParser extends LinuxShellRunningProgramParser {
}
