/*
 * Drives the package manager's main window inside the test JVM: the class setup writes a test SDK
 * with one extension repository, initialises the core controllers and opens the window, and the
 * tests then check its trees and dialogs by walking the widget hierarchy. The static helpers are
 * also imported by the other UI tests; pump, click, dialogOf, answer and waitFor run on the static
 * display, and dialogOf reads window, so open must have run first. Clicks are synthetic mouse
 * events followed by a pump of the event loop. Modal dialogs are handled by timers queued before
 * the action that opens them, because the action returns only once the dialog has closed.
 */
package org.ixvanix.packagemanager.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.ixvanix.manager.StandIn;
import org.ixvanix.manager.core.ContentProvider;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.pkg.Package.ProfileType;
import org.ixvanix.packagemanager.ui.UIMain;
import org.ixvanix.packagemanager.ui.page.PackageManagerMainWindow.TabViewType;
import org.ixvanix.packagemanager.ui.page.custom.CustomCheckBoxButton;
import org.ixvanix.packagemanager.ui.page.custom.CustomImageButton;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The window as UIMain opens it, against the stand-in package server (stable), with Native CLI and
 * its packages installed and the stand-in's extension repository registered.
 */
public class MainWindowTest {
	/**
	 * Shared with the other UI tests; UninstallerTest assigns its own display here so that click
	 * and the other helpers pump the right loop.
	 */
	public static Display display;
	/**
	 * Set by open and read by dialogOf and the tests.
	 */
	public static PackageManagerMainWindow window;

	@BeforeClass
	public static void openWindow() throws Exception {
		File sdk = sdk("target/ui-sdk");
		// One active extension repository named sample, on the server's /extension path; the
		// extended tab is expected to show it as the root "Extension sample".
		StandIn.write(new File(sdk, ".info/ext-repo-info.xml"), "<extensions><extension><id>ext1</id><name>sample</name>"
				+ "<repository>" + StandIn.serverUrl() + "/extension</repository><repotype>server</repotype>"
				+ "<activateStatus>true</activateStatus></extension></extensions>");
		open();
	}

	/** A test SDK on the stable distribution with Native CLI and the common tools installed. */
	public static File sdk(String path) throws Exception {
		File sdk = StandIn.sdk(new File(path), StandIn.repositoryInfo("stable"));
		StringBuilder installed = new StringBuilder();
		// The package list of one fixed snapshot is split into sections at blank lines, one
		// section per package.
		for (String section : new String(Files.readAllBytes(new File(StandIn.WWW,
				"stable/snapshots/stable_2024-03-05/pkg_list_ubuntu-64").toPath())).split("\n\n")) {
			// (?s) lets the trailing .* run across newlines, so a section is kept when its first
			// line names exactly one of the three packages; the blank line appended after each
			// keeps the list's section format.
			if (section.matches("(?s)Package: (mobile-4.0-native-cli|native-cli|common-tools)\n.*")) {
				installed.append(section).append("\n\n");
			}
		}
		StandIn.write(new File(sdk, ".info/installedpackage.list"), installed.toString());
		return sdk;
	}

	/** Initialises the core and opens the window as UIMain does. */
	public static void open() throws Exception {
		display = Display.getDefault();
		// The core is initialised before the window is built, since the window is created from
		// ContentProvider's instance.
		UIMain.initializeCoreControllers(new NullProgressMonitor());
		window = new PackageManagerMainWindow(ContentProvider.getInstance());
		window.run();
		window.getShell().open();
		// Lets the shell lay out and paint, so that tests can read item and button bounds.
		pump();
	}

	@AfterClass
	public static void close() {
		// Disposing the display also disposes every shell still open on it.
		display.dispose();
	}

	/** Runs the event loop for half a second. */
	public static void pump() {
		// readAndDispatch returns false once the queue is empty; the 10 ms timer wakes sleep again
		// so that the 500 ms deadline is checked even when no events arrive.
		for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;) {
			if (!display.readAndDispatch()) {
				display.timerExec(10, () -> {});
				display.sleep();
			}
		}
	}

	/**
	 * Depth-first and root before children, in getChildren order, so callers that take get(0) get
	 * the first match in widget order.
	 */
	public static <T> List<T> find(Control root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<T>();
		// The isInstance check comes before the cast, so the predicate only ever sees controls of
		// the requested type.
		if (type.isInstance(root) && test.test(type.cast(root))) {
			found.add(type.cast(root));
		}
		// Only composites have children; any other control ends the descent.
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(find(child, type, test));
			}
		}
		return found;
	}

	public static List<String> names(TreeItem[] items) {
		List<String> names = new ArrayList<String>();
		for (TreeItem item : items) {
			// Each item's data must be a Component, or the cast throws.
			names.add(((Component) item.getData()).getDisplayName());
		}
		return names;
	}

	public static Tree tree(BaseTabView tab) {
		// The first Tree under the tab; throws when the tab holds none.
		return find(tab, Tree.class, t -> true).get(0);
	}

	/** A click of the first mouse button at x, y of the control. */
	public static void click(Control control, int x, int y) {
		Event event = new Event();
		event.button = 1;
		event.x = x;
		event.y = y;
		// The same event, with x and y relative to the control, is sent as both press and release,
		// which listeners see as a full click.
		control.notifyListeners(SWT.MouseDown, event);
		control.notifyListeners(SWT.MouseUp, event);
		pump();
	}

	/** Runs action, which opens a modal dialog, and gives the dialog's texts once it is closed. */
	static String dialogOf(Runnable action) {
		StringBuilder texts = new StringBuilder();
		// The timer must be queued before action runs, because action blocks in the dialog's modal
		// loop. After one second the last shell is taken as the dialog; if that is still the main
		// window, nothing is read and there is no second try.
		display.timerExec(1000, () -> {
			Shell dialog = display.getShells()[display.getShells().length - 1];
			if (dialog == window.getShell()) {
				return;
			}
			texts.append(texts(dialog));
			// Closing the dialog ends its modal loop, which lets action return.
			dialog.close();
		});
		action.run();
		return texts.toString();
	}

	/** The title of a shell and the texts of its labels, texts and table rows, '|' between. */
	public static String texts(Shell shell) {
		// Title first, then every Label, StyledText and Text in that order, then the first column
		// of each table row, each after a '|'; a license dialog, for example, gives "License
		// Agreement|...|Emulator license agreement. ...".
		StringBuilder texts = new StringBuilder(shell.getText());
		find(shell, Label.class, l -> true).forEach(l -> texts.append('|').append(l.getText()));
		find(shell, StyledText.class, t -> true).forEach(t -> texts.append('|').append(t.getText()));
		find(shell, Text.class, t -> true).forEach(t -> texts.append('|').append(t.getText()));
		for (Table table : find(shell, Table.class, t -> true)) {
			for (TableItem item : table.getItems()) {
				texts.append('|').append(item.getText());
			}
		}
		return texts.toString();
	}

	/**
	 * Runs action and answers each modal dialog it opens in turn with the button of the next
	 * label (a dialog without it is closed); gives the dialogs' texts, one a line.
	 */
	public static String answer(Runnable action, String... buttons) {
		StringBuilder texts = new StringBuilder();
		// A one-element array, so that the anonymous Runnable can advance it; it counts the
		// dialogs answered and indexes the next label.
		int[] answered = { 0 };
		// Polls every 200 ms and requeues itself with this until every label has been used.
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell dialog : display.getShells()) {
					// Only a visible application-modal shell counts, so the main window is
					// skipped; with "Yes", "Agree" the first dialog found gets Yes and the next
					// one Agree.
					if (answered[0] < buttons.length && dialog.isVisible() && (dialog.getStyle() & SWT.APPLICATION_MODAL) != 0) {
						String label = buttons[answered[0]++];
						texts.append(texts(dialog)).append('\n');
						// '&' mnemonic markers are dropped, so a button text "&Yes" matches the
						// label "Yes".
						List<Button> button = find(dialog, Button.class, b -> b.getText().replace("&", "").equals(label));
						if (button.isEmpty()) {
							// A dialog without the button is closed, and its label is still used
							// up.
							dialog.close();
						} else {
							button.get(0).notifyListeners(SWT.Selection, new Event());
						}
						// At most one dialog is answered per poll.
						break;
					}
				}
				if (answered[0] < buttons.length) {
					display.timerExec(200, this);
				}
			}
		});
		action.run();
		// Stops a poll that is still queued from answering anything or requeueing itself after
		// action has returned.
		answered[0] = buttons.length;
		return texts.toString();
	}

	/** Runs the event loop until done holds, for at most a minute. */
	public static void waitFor(BooleanSupplier done) {
		// The condition is checked before every dispatch, and the test fails with "timed out"
		// after 60 seconds.
		for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (!display.readAndDispatch()) {
				display.timerExec(10, () -> {});
				display.sleep();
			}
		}
	}

	@Test
	public void opensWithTheTreesOfTheServer() throws Exception {
		ViewController views = ViewController.getInstance();
		assertEquals(List.of("Mobile 4.0", "TV 4.0"), names(tree(views.getMainTabView()).getItems()));
		// the first row is selected and described
		assertEquals(2, find(views.getMainTabView(), StyledText.class, t -> t.getText().equals("Mobile 4.0")).size());
		assertEquals(List.of("Extension sample"), names(tree(views.getExtendedTabView()).getItems()));

		// Showing the Progress tab makes it the top control of its parent's StackLayout.
		views.enablePages(TabViewType.PROGRESS);
		pump();
		ProgressTabView progress = views.getProgressView();
		assertSame(progress, ((StackLayout) progress.getParent().getLayout()).topControl);
		assertEquals(1, find(progress, ProgressTableView.class, t -> true).size());
		// The main tab is shown again so that the other tests start from it.
		views.enablePages(TabViewType.MAIN);
		pump();
	}

	@Test
	public void profileAndInstalledFiltersChangeTheTree() throws Exception {
		BaseTabView main = ViewController.getInstance().getMainTabView();
		// The TV profile button is the one whose "profile_button_key" data is ProfileType.TV.
		CustomImageButton tv = find(main, CustomImageButton.class,
				b -> b.getData("profile_button_key") == ProfileType.TV).get(0);
		// The button toggles: the first click hides the TV root and the second click brings it
		// back.
		click(tv, 1, 1);
		assertEquals(List.of("Mobile 4.0"), names(tree(main).getItems()));
		click(tv, 1, 1);
		assertEquals(List.of("Mobile 4.0", "TV 4.0"), names(tree(main).getItems()));

		// The first custom check box in widget order filters to installed packages; with only
		// Native CLI and its packages installed, just Mobile 4.0 with Native CLI remains.
		CustomCheckBoxButton installedOnly = find(main, CustomCheckBoxButton.class, b -> true).get(0);
		click(installedOnly, 1, 1);
		assertEquals(List.of("Mobile 4.0"), names(tree(main).getItems()));
		assertEquals(List.of("Native CLI"), names(tree(main).getItems()[0].getItems()));
		click(installedOnly, 1, 1);
		assertEquals(List.of("Mobile 4.0", "TV 4.0"), names(tree(main).getItems()));
	}

	@Test
	public void licenseInformationAndTroubleshootingDialogsOpenFromTheirButtons() throws Exception {
		BaseTabView main = ViewController.getInstance().getMainTabView();
		// Expanding creates the child items and lays out their row buttons before bounds are read.
		main.getTreeView().treeViewer.expandAll();
		pump();
		TreeItem emulator = tree(main).getItems()[0].getItems()[1];
		assertEquals("Emulator", ((Component) emulator.getData()).getDisplayName());
		// The license icon's bounds are in the tree's coordinates, so its centre is clicked on the
		// tree itself.
		Rectangle icon = main.getTreeView().getLicenseButton(emulator).getBounds();
		String license = dialogOf(() -> click(tree(main), icon.x + icon.width / 2, icon.y + icon.height / 2));
		assertTrue(license, license.contains("Emulator license agreement.\n\nThe emulator is given as it is"));

		// the help, settings and information icons of the title, left to right
		List<CustomImageButton> icons = find(window.getShell(), CustomImageButton.class, b -> true);
		// Dropping the main tab's own image buttons, such as the profile buttons, leaves the title
		// icons, which are then sorted by x so that index 0 is help and index 2 is information.
		icons.removeAll(find(main, CustomImageButton.class, b -> true));
		icons.sort((a, b) -> a.getBounds().x - b.getBounds().x);
		String information = dialogOf(() -> click(icons.get(2), 1, 1));
		// The information dialog must show the server URL and the distribution as separate texts,
		// each between '|' marks.
		assertTrue(information, information.contains("|" + StandIn.serverUrl() + "|") && information.contains("|stable|"));
		String troubleshooting = dialogOf(() -> click(icons.get(0), 1, 1));
		assertTrue(troubleshooting, troubleshooting.contains("|Cannot find the installed SDK."));
	}
}
