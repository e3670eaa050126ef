package org.ixvanix.packagemanager.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.ixvanix.manager.StandIn;
import org.ixvanix.packagemanager.ui.StartUpJobsIT;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A start of the built PackageManagerV2.jar while another Package Manager runs on the same SDK
 * (laid out by stubs/make-test-sdk.sh) shows the "already running" warning and ends. The new one
 * carries StartUpJobsIT's Probe as a Java agent, which writes the warning's texts and presses its OK.
 */
public class SecondStartIT {
	private static final String JAVA = System.getProperty("java.home") + "/bin/java";
	private static File managerDir;
	private static String home;

	/** Holds the command line's start for the milliseconds given, so that it is seen running. */
	public static class Pause {
		public static void premain(String millis) throws InterruptedException {
			Thread.sleep(Long.parseLong(millis));
		}
	}

	@BeforeClass
	public static void sdk() throws Exception {
		File sdk = new File("target/it-second-start-sdk").getAbsoluteFile();
		assertEquals(0, new ProcessBuilder("bash", "stubs/make-test-sdk.sh", sdk.getPath(), StandIn.serverUrl())
				.inheritIO().start().waitFor());
		managerDir = new File(sdk.getCanonicalFile(), "package-manager");
		home = "-Duser.home=" + new File("target/it-second-start-home").getAbsolutePath();
	}

	/** Starts the window with the probe and gives the texts of the warning it showed before it ended. */
	private static String warningOfAnotherStart() throws Exception {
		File agent = StandIn.agent(new File("target/second-start-probe.jar"), StartUpJobsIT.Probe.class);
		File out = new File("target/it-second-start.txt").getAbsoluteFile();
		out.delete();
		Process second = new ProcessBuilder(JAVA, home, "-javaagent:" + agent.getAbsolutePath() + "="
				+ URLEncoder.encode(out + "|Warning=OK", StandardCharsets.UTF_8), "-jar", "PackageManagerV2.jar",
				"-path", managerDir.getPath(), "-noJavaVersionCheck").directory(managerDir).inheritIO().start();
		boolean ended = second.waitFor(60, TimeUnit.SECONDS);
		String shown = out.exists() ? new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) : "";
		second.destroyForcibly();
		assertTrue(shown, ended);
		return shown;
	}

	@Test
	public void secondStartWarnsAndEnds() throws Exception {
		Process first = new ProcessBuilder(JAVA, home, "-jar", "PackageManagerV2.jar", "-path", managerDir.getPath(),
				"-noJavaVersionCheck").directory(managerDir).inheritIO().start();
		try {
			String shown = warningOfAnotherStart();
			assertTrue(shown, shown.contains(
					"|You cannot launch the Package Manager because the Package Manager is still running."));
			assertTrue(first.isAlive());
		} finally {
			first.destroyForcibly();
		}
	}

	@Test
	public void startWhileTheCommandLineRunsWarnsAndEnds() throws Exception {
		File pause = StandIn.agent(new File("target/second-start-pause.jar"), Pause.class);
		Process cli = new ProcessBuilder(JAVA, home, "-javaagent:" + pause.getAbsolutePath() + "=60000", "-jar",
				"PackageManagerV2-cli.jar", "-path", managerDir.getPath(), "sdk-utils-save-cache", "--from-installed")
				.directory(managerDir).inheritIO().start();
		try {
			String shown = warningOfAnotherStart();
			assertTrue(shown, shown.contains(
					"|You cannot launch the Package Manager because the Package Manager CLI is still running."));
		} finally {
			cli.destroyForcibly();
		}
	}
}
