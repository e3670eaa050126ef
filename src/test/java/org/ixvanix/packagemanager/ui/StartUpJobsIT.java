/*
 * Starts the built manager jar as a separate process for each test and follows what it, and any
 * process it launches, shows on screen, by reading the lines that Probe appends to a file named
 * for the test. start builds the command and sets JAVA_TOOL_OPTIONS, which carries the home folder
 * and the Probe agent with its output file and the buttons to press. await polls that file until a
 * line matches. Each test's SDK and home are rebuilt under target/it-start-up. killStarted ends
 * the processes started here and every process whose pid Probe wrote, since the manager can hand
 * over to another JVM and exit.
 */
package org.ixvanix.packagemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.manager.StandIn;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start-up jobs of the built PackageManagerV2.jar, each run against the stand-in package server
 * and an SDK laid out by stubs/make-test-sdk.sh. Each JVM started here, and each one it starts in
 * turn, gets the test's home folder and Probe through JAVA_TOOL_OPTIONS: Probe writes every shell
 * it shows as "pid|command|window or dialog|title|texts|" to a file and presses the buttons named for
 * that title.
 */
public class StartUpJobsIT {
	/**
	 * Child JVMs run on the same Java as the tests.
	 */
	private static final String JAVA = System.getProperty("java.home") + "/bin/java";
	private static final File DIR = new File("target/it-start-up").getAbsoluteFile();
	/**
	 * Built once in buildServerAndProbe and passed as -javaagent by every start.
	 */
	private static File agent;
	/**
	 * JUnit makes a new instance for each test, so these lists hold only the current test's
	 * processes and output files.
	 */
	private final List<Process> started = new ArrayList<Process>();
	private final List<File> outs = new ArrayList<File>();

	@BeforeClass
	public static void buildServerAndProbe() throws Exception {
		// Again after mvn package, so that the package-manager and uninstaller zips hold the built jars
		assertEquals(0, new ProcessBuilder("bash", "stubs/package-server/build.sh").inheritIO().start().waitFor());
		// The URL is not kept here. sdk and the tests ask for it again where they need it.
		StandIn.serverUrl();
		agent = StandIn.agent(new File(DIR, "probe.jar"), Probe.class);
	}

	@After
	public void killStarted() throws Exception {
		// The processes started directly are killed first. Those they launched are found through
		// the Probe files below.
		for (Process process : started) {
			process.destroyForcibly();
		}
		for (File out : outs) {
			// Each Probe line begins with the pid of the JVM that wrote it, so this also reaches
			// managers and uninstallers started in turn. A test whose process showed no shell has
			// no file.
			for (String line : out.exists() ? Files.readAllLines(out.toPath()) : new ArrayList<String>()) {
				// ProcessHandle.of is empty for a pid that has already ended, so those are
				// skipped.
				ProcessHandle.of(Long.parseLong(line.split("\\|")[0])).ifPresent(ProcessHandle::destroyForcibly);
			}
		}
	}

	@Test
	public void aNewerManagerOnTheServerIsStartedInPlaceOfThisOne() throws Exception {
		File sdk = sdk("self-update", "update");
		// Nothing is pressed. The old manager is expected to exit with 0 once it has started the
		// newer one.
		Process manager = start(sdk, "self-update", "", "-noJavaVersionCheck");
		assertTrue(manager.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, manager.exitValue());
		// The newer jar is expected under the test home. The line for its window must carry the
		// same -path and options, plus -noDuplicateCheck.
		String newJar = new File(DIR, "self-update-home/.package-manager/self-update").getPath();
		await("self-update", line -> line.contains("|" + newJar + "/") && line.contains("/data/package-manager/"
				+ "PackageManagerV2.jar -path " + managerDir(sdk) + " -noJavaVersionCheck -noDuplicateCheck|window|Package Manager|"));
	}

	@Test
	public void settingsOfTheOldInstallManagerAreMigrated() throws Exception {
		File sdk = sdk("migration", "develop");
		String server = StandIn.serverUrl();
		File old = new File(DIR, "migration-home/.installmanager_2.4");
		// The flag file name is the quoted string on the source line that declares
		// OLD_SDK_INSTALLED_FLAG_FILE, so the test follows that constant if its value changes.
		String flag = Files.readAllLines(Paths.get("002_ixvanix/src/main/java/org/ixvanix/manager/core/CompatController.java"))
				.stream().filter(l -> l.contains(" OLD_SDK_INSTALLED_FLAG_FILE =")).findFirst().get().replaceAll(".*\"(.*)\".*", "$1");
		StandIn.write(new File(old, flag), new String(Files.readAllBytes(new File(sdk, "sdk.info").toPath())));
		StandIn.write(new File(old, "repo.history"), server + "/old\n");
		// Each line is a URL, then =, then a name. The second URL has a query of its own, and the
		// asserts below expect the name after the last = and the whole URL before it.
		StandIn.write(new File(old, "extra/CacheInformation.txt"), server + "/extension=sample\n" + server + "/extension?os=ubuntu=query\n");
		StandIn.write(new File(old, "install-log/install.log"), "");
		// The proxy lines go in before the first blank line of the repository info. The asserts
		// below expect them moved into proxy.conf.
		StandIn.write(new File(sdk, ".info/repository.info"), StandIn.repositoryInfo("develop").replace("\n\n",
				"\nProxy-Type: DIRECT\nProxy-Server: 127.0.0.1\nProxy-Port: 3128\n\n"));

		start(sdk, "migration", "", "-noJavaVersionCheck");
		await("migration", line -> line.contains("|window|Package Manager|"));
		assertEquals("Proxy-Type: DIRECT\nProxy-Server: 127.0.0.1\nProxy-Port: 3128\n", read(sdk, ".info/proxy.conf"));
		assertTrue(read(sdk, ".info/.repo-history").startsWith(server + "/old\n"));
		String xml = read(sdk, ".info/ext-repo-info.xml");
		assertTrue(xml, xml.contains("<name>sample</name>") && xml.contains("<repository>" + server + "/extension</repository>"));
		assertTrue(xml, xml.contains("<name>query</name>") && xml.contains("<repository>" + server + "/extension?os=ubuntu</repository>"));
		// Everything migrated is gone from the old folder, and only install-log is left.
		assertEquals(Arrays.asList("install-log"), Arrays.asList(old.list()));
	}

	@Test
	public void anSdkOfTheOldInstallerHandsOverToTheSdkUninstaller() throws Exception {
		File sdk = sdk("uninstaller", "update");
		// The manager is as new as the server's, so only the old installed package-manager counts
		StandIn.write(new File(sdk, "package-manager/VERSION"), "2.1.0\n");
		// The installed list is replaced by a single entry, package-manager 0.1.0.
		StandIn.write(new File(sdk, ".info/installedpackage.list"), "Package: package-manager\nVersion: 0.1.0\n"
				+ "OS: ubuntu-64\nPath: binary/package-manager_0.1.0_ubuntu-64.zip\n\n");
		// In the dialog titled Package Manager Information, Probe presses SDK Uninstaller and then
		// Continue.
		Process manager = start(sdk, "uninstaller", "Package Manager Information=SDK Uninstaller,Continue",
				"-noJavaVersionCheck");
		assertTrue(manager.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, manager.exitValue());
		// Only the first line of the message is matched, because Probe writes the texts with
		// newlines turned into spaces.
		await("uninstaller", line -> line.contains("|dialog|Package Manager Information|"
				+ Messages.SELECT_PROGRAM_TO_LAUNCH.split("\n")[0]));
		String home = new File(DIR, "uninstaller-home/.package-manager/uninstaller").getPath();
		// The uninstaller jar is then expected to run from the uninstaller folder of the test
		// home, with the same -path.
		await("uninstaller", line -> line.contains("|" + home + "/") && line.contains("/data/package-manager/"
				+ "PackageManagerV2-uninstaller.jar -path " + managerDir(sdk) + " -noJavaVersionCheck|window|SDK Uninstaller|"));
	}

	@Test
	public void theJavaCheckAsksOnOpenJdkAndNoDuplicateCheckLetsASecondManagerStart() throws Exception {
		File sdk = sdk("java-check", "develop");
		// The first manager skips the Java check and stays open.
		start(sdk, "java-check", "", "-noJavaVersionCheck");
		await("java-check", line -> line.contains(" -noJavaVersionCheck|window|Package Manager|"));
		// No to "Do you want to visit?" goes on with the start
		start(sdk, "java-check", "Confirm=No", "-noDuplicateCheck");
		await("java-check", line -> line.contains(" -noDuplicateCheck|window|Package Manager|"));
		List<String> lines = Files.readAllLines(new File(DIR, "java-check.txt").toPath());
		// The Confirm dialog about the Java is expected exactly when the test JVM's name says it
		// is an OpenJDK build.
		assertEquals(System.getProperty("java.vm.name").contains("OpenJDK"), lines.stream().anyMatch(
				line -> line.contains(" -noDuplicateCheck|dialog|Confirm|") && line.contains("|OpenJDK is installed.")));
		// The second manager shows no Warning dialog, since with -noDuplicateCheck it starts
		// beside the first one.
		assertFalse(lines.toString(), lines.stream().anyMatch(line -> line.contains(" -noDuplicateCheck|dialog|Warning|")));
	}

	/** An SDK of make-test-sdk.sh on the stand-in server's distribution, with a fresh home beside it. */
	private File sdk(String name, String distribution) throws Exception {
		// Paths are deleted deepest first, because a folder can only be deleted once it is empty.
		for (File dir : new File[] { new File(DIR, name), new File(DIR, name + "-home") }) {
			if (dir.exists()) {
				Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		File sdk = new File(DIR, name);
		assertEquals(0, new ProcessBuilder("bash", "stubs/make-test-sdk.sh", sdk.getPath(), StandIn.serverUrl())
				.inheritIO().start().waitFor());
		// Overwrites the repository info the script wrote, so the SDK uses the distribution this
		// test asks for.
		StandIn.write(new File(sdk, ".info/repository.info"), StandIn.repositoryInfo(distribution));
		// The tests build their expected lines from this canonical path.
		return sdk.getCanonicalFile();
	}

	private static String managerDir(File sdk) {
		return new File(sdk, "package-manager").getPath();
	}

	/** Starts the SDK's jar with the home and Probe of the test name; press is "Title=Button,Button;...". */
	private Process start(File sdk, String name, String press, String... options) throws Exception {
		// There is one output file per name. A second start with the same name appends to the same
		// file, as the Java check test does.
		File out = new File(DIR, name + ".txt");
		outs.add(out);
		List<String> command = new ArrayList<String>(Arrays.asList(JAVA, "-jar", "PackageManagerV2.jar", "-path",
				managerDir(sdk)));
		command.addAll(Arrays.asList(options));
		ProcessBuilder builder = new ProcessBuilder(command).directory(new File(managerDir(sdk))).inheritIO();
		// Every JVM started from this process with the same environment reads JAVA_TOOL_OPTIONS,
		// so jars started in turn get the same home and agent. The agent argument is URL-encoded
		// because it holds '|' and ';' and could hold spaces, which would split the option string.
		builder.environment().put("JAVA_TOOL_OPTIONS", "-Duser.home=" + new File(DIR, name + "-home") + " -javaagent:"
				+ agent + "=" + URLEncoder.encode(out + "|" + press, StandardCharsets.UTF_8));
		Process process = builder.start();
		started.add(process);
		return process;
	}

	private static void await(String name, Predicate<String> wanted) throws Exception {
		File out = new File(DIR, name + ".txt");
		// Rereads the whole file every half second for up to 90 seconds.
		for (long end = System.currentTimeMillis() + 90000; System.currentTimeMillis() < end; Thread.sleep(500)) {
			if (out.exists() && Files.readAllLines(out.toPath()).stream().anyMatch(wanted)) {
				return;
			}
		}
		// On timeout, the message shows every line written, or says that no window was shown.
		fail(out.exists() ? read(DIR, name + ".txt") : "no window shown");
	}

	private static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	/** Watches the display of the program's main thread for new windows. */
	public static class Probe {
		/**
		 * The JVM calls premain on its main thread before main, so the current thread is taken as
		 * the thread that will own the program's Display.
		 */
		public static void premain(String args) {
			// The decoded argument is "file|press". Splitting into at most 2 parts keeps any '|'
			// that is in the press part.
			String[] parts = URLDecoder.decode(args, StandardCharsets.UTF_8).split("\\|", 2);
			Path out = Paths.get(parts[0]);
			Map<String, String[]> press = new HashMap<String, String[]>();
			// Each action is "Title=Button,Button". An action without = is skipped, so an empty
			// press gives no entries.
			for (String action : parts[1].split(";")) {
				if (action.contains("=")) {
					press.put(action.split("=")[0], action.split("=")[1].split(","));
				}
			}
			// Only used inside asyncExec on the UI thread, so each shell is written and pressed
			// once.
			Set<Shell> seen = new HashSet<Shell>();
			Thread uiThread = Thread.currentThread();
			Thread watcher = new Thread(() -> {
				while (true) {
					try {
						// Null until the program has made its Display on that thread, and the loop
						// keeps polling until then.
						Display display = Display.findDisplay(uiThread);
						if (display != null) {
							display.asyncExec(() -> {
								for (Shell shell : display.getShells()) {
									// Hidden shells are not added to seen, so they are written
									// when they first become visible.
									if (shell.isVisible() && seen.add(shell)) {
										write(out, ProcessHandle.current().pid() + "|" + System.getProperty("sun.java.command")
												+ (shell.getParent() == null ? "|window|" : "|dialog|") + shell.getText() + "|"
												+ texts(shell).replace('\n', ' ') + "\n");
										// Buttons are pressed in the order given, and only for a
										// shell whose title matches exactly.
										for (String text : press.getOrDefault(shell.getText(), new String[0])) {
											press(shell, text);
										}
									}
								}
							});
						}
						// asyncExec only queues the scan, so scans run whenever the program's
						// event loop dispatches, at most one queued per 200 ms.
						Thread.sleep(200);
					} catch (Exception e) {
						// the display went away between the look-up and the call
					}
				}
			});
			// A daemon thread, so the endless loop does not keep the JVM alive after the program
			// ends.
			watcher.setDaemon(true);
			watcher.start();
		}

		private static void write(Path out, String line) {
			try {
				Files.write(out, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		private static String texts(Control control) {
			// Collects only Label texts, each followed by '|', depth first through composites.
			String texts = (control instanceof Label) ? ((Label) control).getText() + "|" : "";
			if (control instanceof Composite) {
				for (Control child : ((Composite) control).getChildren()) {
					texts += texts(child);
				}
			}
			return texts;
		}

		/** A click on the button of that text (mnemonic left out): a radio button gets selected first. */
		private static void press(Control control, String text) {
			// A radio button is selected before the event is sent, and any other button is given
			// selection false.
			if (control instanceof Button && ((Button) control).getText().replace("&", "").equals(text)) {
				((Button) control).setSelection((control.getStyle() & SWT.RADIO) != 0);
				// The listeners run as they would for a click. The search goes on through
				// siblings, so every matching button is pressed.
				control.notifyListeners(SWT.Selection, new Event());
			} else if (control instanceof Composite) {
				for (Control child : ((Composite) control).getChildren()) {
					press(child, text);
				}
			}
		}
	}
}
