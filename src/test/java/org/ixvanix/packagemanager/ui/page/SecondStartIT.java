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
import org.junit.Test;

/**
 * A second start of the built PackageManagerV2.jar while one runs on the same SDK (laid out by
 * stubs/make-test-sdk.sh) shows the "already running" warning and ends. The second one carries
 * StartUpJobsIT's Probe as a Java agent, which writes the warning's texts and presses its OK.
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

		File agent = StandIn.agent(new File("target/second-start-probe.jar"), StartUpJobsIT.Probe.class);
		File out = new File("target/it-second-start.txt").getAbsoluteFile();
		out.delete();

		Process first = new ProcessBuilder(JAVA, home, "-jar", "PackageManagerV2.jar", "-path", managerDir.getPath(),
				"-noJavaVersionCheck").directory(managerDir).inheritIO().start();
		try {
			Process second = new ProcessBuilder(JAVA, home, "-javaagent:" + agent.getAbsolutePath() + "="
					+ URLEncoder.encode(out + "|Warning=OK", StandardCharsets.UTF_8), "-jar", "PackageManagerV2.jar",
					"-path", managerDir.getPath(), "-noJavaVersionCheck").directory(managerDir).inheritIO().start();
			boolean ended = second.waitFor(60, TimeUnit.SECONDS);
			String shown = out.exists() ? new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) : "";
			second.destroyForcibly();
			assertTrue(shown, ended && shown.contains(
					"|You cannot launch the Package Manager because the Package Manager is still running."));
			assertTrue(first.isAlive());
		} finally {
			first.destroyForcibly();
		}
	}
}
