package org.ixvanix.packagemanager.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.manager.StandIn;
import org.junit.Test;

/**
 * A second start of the built PackageManagerV2.jar while one runs on the same SDK (laid out by
 * stubs/make-test-sdk.sh) shows the "already running" warning and ends. The second one carries
 * Probe as a Java agent, which prints the warning's texts and closes it.
 */
public class SecondStartIT {
	private static final String JAVA = System.getProperty("java.home") + "/bin/java";

	@Test
	public void secondStartWarnsAndEnds() throws Exception {
		File sdk = new File("target/it-second-start-sdk").getAbsoluteFile();
		assertEquals(0, new ProcessBuilder("bash", "stubs/make-test-sdk.sh", sdk.getPath(), StandIn.serverUrl())
				.inheritIO().start().waitFor());
		File managerDir = new File(sdk.getCanonicalFile(), "package-manager");
		String home = "-Duser.home=" + new File("target/it-second-start-home").getAbsolutePath();

		File agent = StandIn.agent(new File("target/second-start-probe.jar"), Probe.class);

		Process first = new ProcessBuilder(JAVA, home, "-jar", "PackageManagerV2.jar", "-path", managerDir.getPath(),
				"-noJavaVersionCheck").directory(managerDir).inheritIO().start();
		try {
			Process second = new ProcessBuilder(JAVA, home, "-javaagent:" + agent.getAbsolutePath(), "-jar",
					"PackageManagerV2.jar", "-path", managerDir.getPath(), "-noJavaVersionCheck").directory(managerDir)
					.redirectErrorStream(true).start();
			boolean ended = second.waitFor(60, TimeUnit.SECONDS);
			String out = ended ? new String(second.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "";
			second.destroyForcibly();
			assertTrue(out, ended && out.contains(
					"|You cannot launch the Package Manager because the Package Manager is still running."));
			assertTrue(first.isAlive());
		} finally {
			first.destroyForcibly();
		}
	}

	/** Watches the display of the program's main thread for the warning. */
	public static class Probe {
		public static void premain(String args) {
			Thread uiThread = Thread.currentThread();
			Thread watcher = new Thread(() -> {
				while (true) {
					try {
						Display display = Display.findDisplay(uiThread);
						if (display != null) {
							display.asyncExec(() -> {
								for (Shell shell : display.getShells()) {
									if (shell.getText().equals("Warning")) {
										System.out.println(shell.getText() + texts(shell));
										shell.close();
									}
								}
							});
						}
						Thread.sleep(200);
					} catch (Exception e) {
						// the display went away between the look-up and the call
					}
				}
			});
			watcher.setDaemon(true);
			watcher.start();
		}

		private static String texts(Control control) {
			String texts = (control instanceof Label) ? "|" + ((Label) control).getText() : "";
			if (control instanceof Composite) {
				for (Control child : ((Composite) control).getChildren()) {
					texts += texts(child);
				}
			}
			return texts;
		}
	}
}
