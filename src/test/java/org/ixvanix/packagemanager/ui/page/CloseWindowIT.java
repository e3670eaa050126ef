package org.ixvanix.packagemanager.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.manager.StandIn;
import org.junit.Test;

/**
 * Closing the built PackageManagerV2.jar, started on an SDK of stubs/make-test-sdk.sh: with the IDE
 * package installed it offers to start the IDE (the SDK's stand-in script), with nothing installed
 * it offers to remove the SDK folder. Probe, a Java agent in the program, closes the window and
 * accepts each dialog with its check box ticked.
 */
public class CloseWindowIT {
	private static final File DIR = new File("target/it-close-window").getAbsoluteFile();

	@Test
	public void closingOffersToStartTheIdeOrToRemoveAnEmptySdk() throws Exception {
		File ide = close("ide", "Package: base-ide-product\nLabel: IDE\nVersion: 2.0.0\n\n");
		assertTrue(ide.getPath(), new File(ide.getParentFile(), "ide-sdk/ide").list((dir, name) -> name.endsWith(".started")).length == 1);
		assertTrue(read(ide), read(ide).contains("|Before exiting the Package Manager,\ncheck the checkbox to launch"));

		File empty = close("empty", "");
		assertFalse(new File(DIR, "empty-sdk").exists());
		assertTrue(read(empty), read(empty).contains("|No installed package exists. Do you want to remove"));
	}

	/** Starts the jar on a fresh SDK with the installed list, lets Probe close it; gives Probe's output. */
	private static File close(String name, String installed) throws Exception {
		File sdk = new File(DIR, name + "-sdk");
		assertEquals(0, new ProcessBuilder("bash", "stubs/make-test-sdk.sh", sdk.getPath(), StandIn.serverUrl())
				.inheritIO().start().waitFor());
		StandIn.write(new File(sdk, ".info/repository.info"), StandIn.repositoryInfo("stable"));
		StandIn.write(new File(sdk, ".info/installedpackage.list"), installed);
		File managerDir = new File(sdk.getCanonicalFile(), "package-manager");
		String java = System.getProperty("java.home") + "/bin/java";
		String home = "-Duser.home=" + DIR + "/" + name + "-home";
		// SDK-Utils, which starts the IDE, reads the package cache of earlier work
		assertEquals(0, new ProcessBuilder(java, home, "-jar", managerDir + "/PackageManagerV2-cli.jar", "-path", managerDir.getPath(),
				"sdk-utils-save-cache", "--from-installed").directory(managerDir).inheritIO().start().waitFor());
		File out = new File(DIR, name + ".txt");
		out.delete();
		File agent = new File(DIR, "probe.jar");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Premain-Class", Probe.class.getName());
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(agent), manifest)) {
			jar.putNextEntry(new JarEntry(Probe.class.getName().replace('.', '/') + ".class"));
			jar.write(Files.readAllBytes(new File("target/test-classes/" + Probe.class.getName().replace('.', '/') + ".class").toPath()));
		}
		Process manager = new ProcessBuilder(java, home, "-javaagent:" + agent + "=" + out, "-jar", "PackageManagerV2.jar",
				"-path", managerDir.getPath(), "-noJavaVersionCheck").directory(managerDir).inheritIO().start();
		try {
			assertTrue(manager.waitFor(120, TimeUnit.SECONDS));
		} finally {
			manager.destroyForcibly();
		}
		// the IDE stand-in runs on after the program has ended
		Thread.sleep(1000);
		return out;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Watches the display of the program's main thread: writes the texts of each modal dialog and
	 * accepts it with its check boxes ticked; closes the main window once it has shown.
	 */
	public static class Probe {
		public static void premain(String out) {
			Thread uiThread = Thread.currentThread();
			Thread watcher = new Thread(() -> {
				boolean[] closed = { false };
				while (true) {
					try {
						Thread.sleep(1000);
						Display display = Display.findDisplay(uiThread);
						display.asyncExec(() -> {
							for (Shell shell : display.getShells()) {
								if (shell.isVisible() && (shell.getStyle() & SWT.APPLICATION_MODAL) != 0) {
									StringBuilder texts = new StringBuilder(shell.getText());
									accept(shell, texts);
									write(out, texts + "\n");
									return;
								}
							}
							for (Shell shell : display.getShells()) {
								if (shell.isVisible() && shell.getParent() == null && !closed[0]) {
									closed[0] = true;
									shell.close();
								}
							}
						});
					} catch (Exception e) {
						// no display yet, or it went away
					}
				}
			});
			watcher.setDaemon(true);
			watcher.start();
		}

		/** Notes the labels, ticks the check boxes and presses Yes or OK. */
		private static void accept(Control control, StringBuilder texts) {
			if (control instanceof Label) {
				texts.append('|').append(((Label) control).getText());
			} else if (control instanceof Button && (control.getStyle() & SWT.CHECK) != 0) {
				((Button) control).setSelection(true);
			} else if (control instanceof Button && ((Button) control).getText().matches("&?(Yes|OK)")) {
				control.notifyListeners(SWT.Selection, new Event());
			} else if (control instanceof Composite) {
				for (Control child : ((Composite) control).getChildren()) {
					accept(child, texts);
				}
			}
		}

		private static void write(String out, String text) {
			try {
				Files.write(Paths.get(out), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
						StandardOpenOption.APPEND);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
