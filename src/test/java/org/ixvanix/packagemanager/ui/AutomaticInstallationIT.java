package org.ixvanix.packagemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.ixvanix.manager.StandIn;
import org.ixvanix.manager.exception.ErrorController.ExitCode;
import org.junit.Test;

/**
 * The built PackageManagerV2.jar started with --automatic-installation on an SDK of
 * stubs/make-test-sdk.sh (common-tools 1.1.0 installed, 2.0.0 on the server) updates by itself
 * and ends with the exit code of the outcome.
 */
public class AutomaticInstallationIT {
	private static final String JAVA = System.getProperty("java.home") + "/bin/java";

	@Test
	public void updatesByItselfAndEndsWithItsExitCode() throws Exception {
		File sdk = sdk("updated", StandIn.serverUrl());
		assertEquals(ExitCode.NORMAL.ordinal(), start(sdk));
		assertTrue(installedList(sdk).contains("Package: common-tools\nLabel: Common tools\nVersion: 2.0.0\n"));
		assertEquals("Common tools 2.0.0\n", Files.readString(new File(sdk, "tools/common-tools/README.txt").toPath()));

		// a file: copy of the server without the package file of common-tools 2.0.0
		Path www = StandIn.WWW.toPath().toAbsolutePath();
		Path copy = new File("target/it-automatic-www").toPath().toAbsolutePath();
		try (Stream<Path> files = Files.walk(www)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				if (!file.endsWith("common-tools_2.0.0_ubuntu-64.zip")) {
					Files.createDirectories(copy.resolve(www.relativize(file)).getParent());
					Files.createSymbolicLink(copy.resolve(www.relativize(file)), file);
				}
			}
		}
		sdk = sdk("failed", "file:" + copy);
		assertEquals(ExitCode.INSTALLATION_FAILED.ordinal(), start(sdk));
		assertTrue(installedList(sdk).contains("Package: common-tools\nLabel: Common tools\nVersion: 1.1.0\n"));
	}

	private static File sdk(String name, String url) throws Exception {
		File sdk = new File("target/it-automatic-" + name + "/sdk").getAbsoluteFile();
		assertEquals(0, new ProcessBuilder("bash", "stubs/make-test-sdk.sh", sdk.getPath(), url).inheritIO().start().waitFor());
		return sdk.getCanonicalFile();
	}

	/** Starts the window as the README does, and gives its exit code once it has ended by itself. */
	private static int start(File sdk) throws Exception {
		File managerDir = new File(sdk, "package-manager");
		Process process = new ProcessBuilder(JAVA, "-Duser.home=" + new File(sdk.getParentFile(), "home"), "-jar",
				"PackageManagerV2.jar", "-path", managerDir.getPath(), "-noJavaVersionCheck", "--automatic-installation")
				.directory(managerDir).inheritIO().start();
		try {
			assertTrue("ended by itself", process.waitFor(120, TimeUnit.SECONDS));
			return process.exitValue();
		} finally {
			process.destroyForcibly();
		}
	}

	private static String installedList(File sdk) throws Exception {
		return Files.readString(new File(sdk, ".info/installedpackage.list").toPath());
	}
}
