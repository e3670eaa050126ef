/*
 * Drives the uninstaller wizard in the same JVM as the package manager tests, reusing
 * MainWindowTest's find and click by pointing MainWindowTest.display at this class's display.
 * Every test first calls open, which lays out a fresh SDK with one installed package and a data
 * folder beside it, initialises UninstallerMain and builds the wizard; buttons are then pressed
 * with synthetic Selection events. Dialogs are handled by answering, whose timer polls the topmost
 * shell until every answer is used, and waitFor always runs the loop for at least half a second.
 * Results are checked on disk: the SDK, the data folder, the keystore and the mark file that the
 * package's remove script creates.
 */
package org.ixvanix.uninstaller.ui;

import static org.ixvanix.packagemanager.ui.page.MainWindowTest.click;
import static org.ixvanix.packagemanager.ui.page.MainWindowTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.manager.StandIn;
import org.ixvanix.manager.core.ContentProvider;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.packagemanager.ui.page.MainWindowTest;
import org.ixvanix.uninstaller.ui.dialog.CustomCheckBoxButton;
import org.ixvanix.uninstaller.ui.wizard.WizardUninstallerWindow;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The uninstaller's window as UninstallerMain opens it, on a test SDK with common-tools installed
 * (its files, file list and a remove script that leaves a mark beside the SDK) and the SDK data
 * folder beside the SDK, as an installed SDK has it.
 */
public class UninstallerTest {
	static Display display;
	static File sdk;
	/**
	 * The SDK path with "-data" appended, next to the SDK, for example
	 * target/uninstaller-sdk-data.
	 */
	static File data;
	/**
	 * The mark file that remove.sh creates, so its existence shows the script ran.
	 */
	static File removed;
	/**
	 * The wizard's shell, set by open and disposed after each test.
	 */
	Shell shell;

	@BeforeClass
	public static void init() throws Exception {
		new File("target/uninstaller-tmp").mkdirs();
		// Set before the uninstaller core is initialised.
		System.setProperty("java.io.tmpdir", new File("target/uninstaller-tmp").getAbsolutePath());
		// In canonical form; readyPageShowsTheSdkAndDataLocations compares the tooltips with this
		// exact path.
		sdk = new File("target/uninstaller-sdk").getCanonicalFile();
		data = new File(sdk + "-data");
		removed = new File(sdk + ".removed");
		display = Display.getDefault();
		// Lets MainWindowTest.click pump this display.
		MainWindowTest.display = display;
	}

	/** A fresh SDK and data folder (with a keystore when asked), and the window on its ready page. */
	void open(boolean keystore) throws Exception {
		PathUtil.remove(sdk);
		PathUtil.remove(data);
		removed.delete();
		StandIn.sdk(sdk, "Repository: http://127.0.0.1:1\nDistribution: stable\n\n");
		// common-tools is declared with the remove script remove.sh and its file list, so
		// uninstalling it runs the script and removes ctool.
		StandIn.write(new File(sdk, ".info/installedpackage.list"),
				"Package: common-tools\nVersion: 1.1.0\nRemove-script: remove.sh\n\n");
		StandIn.write(new File(sdk, ".info/common-tools/common-tools.list"), "tools/common-tools/bin/ctool\n");
		StandIn.write(new File(sdk, ".info/common-tools/remove.sh"), "#!/bin/sh\ntouch '" + removed + "'\n");
		StandIn.write(new File(sdk, "tools/common-tools/bin/ctool"), "#!/bin/sh\n");
		// A file that must survive when SDK data is not chosen for removal.
		StandIn.write(new File(data, "emulator/image"), "image");
		if (keystore) {
			StandIn.write(new File(data, "keystore/author.p12"), "certificate");
		}
		UninstallerMain.initialize();
		new WizardUninstallerWindow(ContentProvider.getInstance());
		// The wizard's shell is taken as the first one on the display.
		shell = display.getShells()[0];
		shell.open();
		// With a condition that is always true, this pumps exactly the half-second minimum.
		waitFor(() -> true);
	}

	@After
	public void close() {
		// Some tests have already closed the shell themselves.
		if (!shell.isDisposed()) {
			shell.dispose();
		}
	}

	/** Runs the event loop until the condition holds (at most 30 s), and half a second at least. */
	static void waitFor(BooleanSupplier condition) {
		long start = System.currentTimeMillis();
		// Runs for at least 500 ms and then until the condition holds, failing after 30 seconds.
		while (System.currentTimeMillis() - start < 500 || !condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() - start < 30000);
			if (!display.readAndDispatch()) {
				display.timerExec(10, () -> {});
				display.sleep();
			}
		}
	}

	/**
	 * Runs action, pressing in each dialog it opens the button of the next answer, and gives the
	 * dialogs' texts.
	 */
	String answering(Runnable action, String... answers) {
		StringBuilder texts = new StringBuilder();
		Deque<String> left = new ArrayDeque<String>(Arrays.asList(answers));
		// A one-element array lets the lambda requeue itself.
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			Shell[] shells = display.getShells();
			Shell dialog = shells[shells.length - 1];
			// The topmost shell is answered only when it is a visible dialog, not the wizard;
			// otherwise this poll does nothing.
			if (dialog != shell && dialog.isVisible()) {
				find(dialog, Label.class, l -> true).forEach(l -> texts.append('|').append(l.getText()));
				find(dialog, StyledText.class, t -> true).forEach(t -> texts.append('|').append(t.getText()));
				String answer = left.poll();
				// Button texts must match exactly, with no mnemonic stripping, and get(0) throws
				// if no button matches.
				find(dialog, Button.class, b -> b.getText().equals(answer)).get(0).notifyListeners(SWT.Selection, null);
			}
			if (!left.isEmpty()) {
				// Polls again every 300 ms until all answers are used.
				display.timerExec(300, poll[0]);
			}
		};
		display.timerExec(300, poll[0]);
		action.run();
		// Keeps the loop running until every answer has been given.
		waitFor(left::isEmpty);
		return texts.toString();
	}

	Button button(String text) {
		// Only a visible button counts, so the button of the page on show is picked.
		return find(shell, Button.class, b -> b.getText().equals(text) && b.isVisible()).get(0);
	}

	void press(String text) {
		button(text).notifyListeners(SWT.Selection, null);
	}

	List<String> texts() {
		// The texts of the visible StyledTexts, which show the current page's messages.
		return find(shell, StyledText.class, t -> t.isVisible()).stream().map(StyledText::getText).toList();
	}

	@Test
	public void readyPageShowsTheSdkAndDataLocations() throws Exception {
		open(true);
		// shortened to fit, in full in the tooltips
		List<String> locations = find(shell, StyledText.class, t -> t.getToolTipText() != null).stream()
				.map(StyledText::getToolTipText).toList();
		// The tooltips hold the full SDK and data paths, in that order.
		assertEquals(List.of(sdk.getPath(), data.getPath()), locations);
		List<CustomCheckBoxButton> boxes = find(shell, CustomCheckBoxButton.class, b -> true);
		assertEquals(2, boxes.size());
		// SDK data removal is chosen by default, and the keystore is not.
		assertTrue("SDK data", boxes.get(0).isChecked());
		assertFalse("KeyStore", boxes.get(1).isChecked());
	}

	@Test
	public void cancelAndClosingAskFirst() throws Exception {
		open(false);
		// "No" keeps the wizard open; closing the shell asks as well, and "Yes" disposes it.
		String asked = answering(() -> press("Cancel"), "No");
		assertTrue(asked, asked.contains("Are you sure you want to exit the Uninstaller?"));
		assertFalse(shell.isDisposed());
		answering(() -> shell.close(), "Yes");
		assertTrue(shell.isDisposed());
	}

	@Test
	public void uninstallWithSdkDataRemovesTheSdkAndTheDataFolder() throws Exception {
		open(false);
		// After "Yes", the script runs and both the SDK and its data folder are removed.
		answering(() -> press("Uninstall"), "Yes");
		waitFor(() -> texts().contains("The SDK has been removed from your computer."));
		assertTrue("remove script ran", removed.exists());
		assertFalse(sdk.exists());
		assertFalse(data.exists());
		// nothing left to ask on the completed page
		press("Close");
		assertTrue(shell.isDisposed());
	}

	@Test
	public void uninstallWithoutSdkDataKeepsItButTheKeystoreIfChosen() throws Exception {
		open(true);
		List<CustomCheckBoxButton> boxes = find(shell, CustomCheckBoxButton.class, b -> true);
		// Unchecking SDK data keeps the folder; checking KeyStore then warns with the keystore's
		// path, and "Yes" accepts.
		click(boxes.get(0), 1, 1);
		String warned = answering(() -> click(boxes.get(1), 1, 1), "Yes");
		assertTrue(warned, warned.contains(new File(data, "keystore").getPath()));
		answering(() -> press("Uninstall"), "Yes");
		waitFor(() -> texts().contains("The SDK has been removed from your computer."));
		assertFalse(sdk.exists());
		assertTrue(new File(data, "emulator/image").exists());
		// Only the keystore is removed from the data folder.
		assertFalse(new File(data, "keystore").exists());
	}

	@Test
	public void aRunningSdkProgramStopsIt() throws Exception {
		open(false);
		File emulator = new File(sdk, "tools/emulator/bin/emulator-x86");
		emulator.getParentFile().mkdirs();
		// A copy of sleep named emulator-x86 under the SDK runs for 60 seconds, so an SDK program
		// is running from the install location.
		Files.copy(Paths.get("/bin/sleep"), emulator.toPath());
		emulator.setExecutable(true);
		Process running = new ProcessBuilder(emulator.getPath(), "60").start();
		try {
			// "Yes" confirms the uninstall, and "OK" dismisses the notice that lists the running
			// Emulator.
			String told = answering(() -> press("Uninstall"), "Yes", "OK");
			assertTrue(told, told.contains("SDK programs are running under installed location.\n - Emulator\n"));
		} finally {
			running.destroy();
		}
		// The wizard stays on its ready page, with the files still present and the remove script
		// never run.
		assertTrue(button("Uninstall").isVisible());
		assertTrue(new File(sdk, "tools/common-tools/bin/ctool").exists());
		assertFalse(removed.exists());
	}
}
