/*
 * Runs install, uninstall, update and cancel jobs through the main window the way a user would,
 * using MainWindowTest's display, window and helpers. The class setup moves the JVM's temp folder,
 * lays out an SDK and opens the window once; every test then calls reset, which deletes the SDK,
 * lays it out again on a snapshot, re-initialises the core managers, installs components straight
 * through InstallController and reloads the page. A job is started with pressAction inside answer,
 * which handles its license or confirmation dialogs, and rowsWhenDone then waits until the
 * progress view's total monitor and InstallController are both idle before reading the rows.
 * Results are checked in the installed package list, the SDK's files, the components' install
 * states and the completion notice.
 */
package org.ixvanix.packagemanager.ui.page;

import static org.ixvanix.packagemanager.ui.page.MainWindowTest.answer;
import static org.ixvanix.packagemanager.ui.page.MainWindowTest.display;
import static org.ixvanix.packagemanager.ui.page.MainWindowTest.find;
import static org.ixvanix.packagemanager.ui.page.MainWindowTest.pump;
import static org.ixvanix.packagemanager.ui.page.MainWindowTest.texts;
import static org.ixvanix.packagemanager.ui.page.MainWindowTest.waitFor;
import static org.ixvanix.packagemanager.ui.page.MainWindowTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.ixvanix.manager.StandIn;
import org.ixvanix.manager.core.ICommonProgressMonitor;
import org.ixvanix.manager.core.InstallController;
import org.ixvanix.manager.core.RepositoryManager;
import org.ixvanix.manager.core.UMNullProgressMonitor;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.pkg.Component.InstallState;
import org.ixvanix.manager.pkg.ComponentManager;
import org.ixvanix.manager.pkg.PackageManager;
import org.ixvanix.manager.svc.sdkutils.PackageInfoJSON;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.packagemanager.ui.page.PackageManagerMainWindow.TabViewType;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The package jobs of the window as a user runs them from the trees and the Progress tab, against
 * the stand-in package server (stable), each on a fresh SDK.
 */
public class PackageJobsTest {
	/**
	 * Pins the SDK to this older snapshot through Target-Snapshot; a later load(null) moves it to
	 * the latest, where the installed packages have updates.
	 */
	private static final String OLD = "snapshots/stable_2024-01-10";
	/**
	 * Reassigned by layout, and removed and laid out again by reset for each test.
	 */
	static File sdk;

	@BeforeClass
	public static void openWindow() throws Exception {
		// InstallController.init() deletes temp files by name: a temp folder of its own keeps
		// other processes' files apart.
		File tmp = new File("target/package-jobs/tmp");
		tmp.mkdirs();
		// Must be set before MainWindowTest.open initialises the core.
		System.setProperty("java.io.tmpdir", tmp.getAbsolutePath());
		// The SDK is laid out before the window opens, so the first initialisation has one to
		// read.
		layout(null);
		MainWindowTest.open();
	}

	@AfterClass
	public static void close() {
		// Lets pending events run before the display is disposed.
		pump();
		MainWindowTest.close();
	}

	/** A fresh SDK on the snapshot (null: the latest), the components installed through the core. */
	static void reset(String snapshot, String... components) throws Exception {
		// Removes what earlier tests installed before the SDK is laid out again.
		PathUtil.remove(sdk);
		load(snapshot);
		for (String name : components) {
			// Installs through the core rather than the window, so no dialog opens; the page is
			// reloaded afterwards so that the trees show the new states.
			InstallController.getInstance().install(component(name), new UMNullProgressMonitor());
		}
		ViewController.getInstance().reloadPage(true);
	}

	/** Lays out the SDK on the snapshot (null: the latest) with the stand-in's extension repository. */
	static void layout(String snapshot) throws Exception {
		// Only the "Auto-Update: true" line is rewritten: null leaves it as it is, while OLD turns
		// it into "Auto-Update: false" followed by "Target-Snapshot: snapshots/stable_2024-01-10".
		// String.replace changes nothing if that line is absent.
		sdk = StandIn.sdk(new File("target/package-jobs/sdk"), StandIn.repositoryInfo("stable").replace("Auto-Update: true",
				snapshot == null ? "Auto-Update: true" : "Auto-Update: false\nTarget-Snapshot: " + snapshot));
		StandIn.write(new File(sdk, ".info/ext-repo-info.xml"), "<extensions><extension><id>ext1</id><name>sample</name>"
				+ "<repository>" + StandIn.serverUrl() + "/extension</repository><repotype>server</repotype>"
				+ "<activateStatus>true</activateStatus></extension></extensions>");
	}

	/** Points the SDK at the snapshot (null: the latest) and reloads the packages and the window. */
	static void load(String snapshot) throws Exception {
		layout(snapshot);
		// The managers are re-initialised after the new layout is written, and the page is then
		// reloaded so that the trees reflect the new package data.
		Config.getInstance().init();
		RepositoryManager.getInstance().init();
		PackageManager.getInstance().init(true);
		ComponentManager.getInstance().init();
		ViewController.getInstance().reloadPage(true);
	}

	static Component component(String name) {
		return ComponentManager.getInstance().getComponentByName(name);
	}

	static String installed() throws Exception {
		File list = new File(sdk, ".info/installedpackage.list");
		// A missing list counts as nothing installed, which is what an SDK with everything removed
		// gives.
		return list.exists() ? new String(Files.readAllBytes(list.toPath())) : "";
	}

	/** Shows the tab and presses the action button of the component's row, as a user does. */
	static void pressAction(TabViewType tab, String name) {
		ViewController.getInstance().enablePages(tab);
		// EXTEND uses the extended tab's tree; every other tab uses the main tab's tree.
		CommonTreeView tree = (tab == TabViewType.EXTEND ? ViewController.getInstance().getExtendedTabView()
				: ViewController.getInstance().getMainTabView()).getTreeView();
		// Child rows and their buttons only have bounds once they are expanded and laid out.
		tree.treeViewer.expandAll();
		pump();
		TreeItem item = tree.getTreeItemByComponent(component(name));
		Rectangle button = tree.getInstallButton(item).getBounds();
		// Falls back to the uninstall button's bounds when the install button has none. The press
		// does not pump, so whatever dialog it opens is handled by answer's timers or the next
		// waitFor.
		press(tree.getTree(), button != null ? button : tree.getUninstallButton(item).getBounds());
	}

	/** A press of the first mouse button in the middle of the area, without running the loop. */
	static void press(Control control, Rectangle area) {
		Event event = new Event();
		event.button = 1;
		event.x = area.x + area.width / 2;
		event.y = area.y + area.height / 2;
		// Sent with the event centred in the area, as both press and release, so listeners see a
		// full click.
		control.notifyListeners(SWT.MouseDown, event);
		control.notifyListeners(SWT.MouseUp, event);
	}

	static ProgressTabView progress() {
		return ViewController.getInstance().getProgressView();
	}

	/** Waits for the work to end and gives the rows of this batch as name:progress[:Canceled]. */
	static List<String> rowsWhenDone() {
		// Waits until the progress view's total monitor is done and InstallController reports no
		// working processes; waitFor fails the test after a minute.
		waitFor(() -> progress().getTotalMonitor().isDone() && !InstallController.getInstance().existsWorkingProcesses());
		// Lets the table show the final state of the last job.
		pump();
		List<String> rows = new ArrayList<String>();
		for (TableItem row : progress().getProgressTableView().getTable().getItems()) {
			ProgressItem item = (ProgressItem) row.getData();
			// Only active items, the rows of the latest batch, are reported, as for example
			// "tv-4.0:0:Canceled".
			if (item.isActive()) {
				rows.add(item.getComponent().getPackageName() + ":" + item.getProgress()
						+ (item.getMonitor().isCanceled() ? ":Canceled" : ""));
			}
		}
		return rows;
	}

	/** The newest completion notice: notices stack upwards. */
	static Shell notice() {
		Shell notice = null;
		for (Shell shell : display.getShells()) {
			// Notices are TOOL-style shells, and since they stack upwards the one with the
			// smallest y is the newest; the result is null when no notice is shown.
			if ((shell.getStyle() & SWT.TOOL) != 0 && (notice == null || shell.getBounds().y < notice.getBounds().y)) {
				notice = shell;
			}
		}
		return notice;
	}

	@Test
	public void installsAComponentAGroupAndAnExtension() throws Exception {
		reset(null);
		// "Agree" accepts the emulator's license dialog, whose texts start with its title.
		String license = answer(() -> pressAction(TabViewType.MAIN, "mobile-4.0-emulator"), "Agree");
		assertTrue(license, license.startsWith("License Agreement|") && license.contains("|Emulator license agreement."));
		assertEquals(List.of("mobile-4.0-emulator:100"), rowsWhenDone());
		assertTrue(texts(notice()), texts(notice()).endsWith("|The installation has been completed successfully."));
		assertEquals(1, find(window.getShell(), StyledText.class, t -> t.getText().equals("Complete")).size());
		// A group's state names the action its row offers: the group still offers install because
		// Native CLI is missing.
		assertEquals(InstallState.INSTALL, component("mobile-4.0").getInstallState());

		// the group installs what it still lacks; then it is installed
		answer(() -> pressAction(TabViewType.MAIN, "mobile-4.0"));
		// Only the missing member gets a row, although its own packages are installed as well.
		assertEquals(List.of("mobile-4.0-native-cli:100"), rowsWhenDone());
		assertEquals(InstallState.UNINSTALL, component("mobile-4.0").getInstallState());

		// Installs from the extension tab, with no dialogs to answer.
		answer(() -> pressAction(TabViewType.EXTEND, "mobile-4.0-ext-sample"));
		assertEquals(List.of("mobile-4.0-ext-sample:100"), rowsWhenDone());
		assertEquals(InstallState.UNINSTALL, component("mobile-4.0-ext-sample").getInstallState());
		for (String file : new String[] { "platforms/emulator/emulator.txt", "tools/native-cli/bin/ncli",
				"tools/common-tools/bin/ctool", "extensions/sample/lib.txt" }) {
			assertTrue(file, new File(sdk, file).isFile());
		}
		// Dependency packages such as emulator-core and ext-sample-lib are listed as installed,
		// while the group itself never is.
		for (String name : new String[] { "mobile-4.0-emulator", "emulator-core", "mobile-4.0-native-cli", "native-cli",
				"common-tools", "mobile-4.0-ext-sample", "ext-sample-lib" }) {
			assertTrue(name, installed().contains("Package: " + name + "\n"));
		}
		assertFalse(installed().contains("Package: mobile-4.0\n"));

		// the SDK-Utils package cache is saved when the work ends
		String cache = new String(Files.readAllBytes(new File(PackageInfoJSON.getLatesCache(PackageInfoJSON.ALL_PKG_INFO_NAME)).toPath()));
		// [^}]* keeps the match within the extension's own object, so "installed":true must belong
		// to that entry.
		assertTrue(cache, cache.matches("(?s).*\"mobile-4.0-ext-sample\":\\{[^}]*\"installed\":true.*"));

		// a click on the notice shows the Progress tab, whose done monitors hold the finished work
		ViewController.getInstance().enablePages(TabViewType.MAIN);
		// A mouse-up on the notice's second child switches the window to the Progress tab.
		notice().getChildren()[1].notifyListeners(SWT.MouseUp, new Event());
		assertEquals(TabViewType.PROGRESS, ViewController.getInstance().getCurrent());
		List<ICommonProgressMonitor> done = progress().getDoneMonitors();
		// The last done monitor belongs to the extension, the last job that was run.
		assertEquals(component("mobile-4.0-ext-sample"), done.get(done.size() - 1).getComponent());
	}

	@Test
	public void uninstallsAGroupInReverseOrderAndAComponentWithWhatDependsOnIt() throws Exception {
		reset(null, "mobile-4.0");
		assertEquals(InstallState.UNINSTALL, component("mobile-4.0").getInstallState());
		answer(() -> pressAction(TabViewType.MAIN, "mobile-4.0"));
		// The group's row comes first, then its members in the reverse of the order in which the
		// update dialog lists them.
		assertEquals(List.of("mobile-4.0:100", "mobile-4.0-emulator:100", "mobile-4.0-native-cli:100"), rowsWhenDone());
		assertTrue(texts(notice()), texts(notice()).endsWith("|The removal has been completed successfully."));
		// Only these three entries remain at the SDK root once every package is removed.
		assertEquals("[package-manager, sdk.info, .info]", Arrays.toString(sdk.list()));
		assertEquals("", installed().trim());

		reset(null, "mobile-4.0");
		// Removing a member that the group depends on asks first; "Yes" goes ahead, and the group
		// is removed with it.
		String confirm = answer(() -> pressAction(TabViewType.MAIN, "mobile-4.0-native-cli"), "Yes");
		// the dependent group is a tree root, which the dialog shows no line for
		assertTrue(confirm, confirm.startsWith("Package Manager|This package depends on the following packages."));
		assertEquals(List.of("mobile-4.0:100", "mobile-4.0-native-cli:100"), rowsWhenDone());
		assertFalse(new File(sdk, "tools/native-cli").exists());
		assertFalse(installed().contains("Package: mobile-4.0\n") || installed().contains("Package: native-cli\n"));
		// With Native CLI gone, the group offers install again.
		assertEquals(InstallState.INSTALL, component("mobile-4.0").getInstallState());
	}

	@Test
	public void updatesWithUpdateAllAndWithTheActionOfAnInstalledGroup() throws Exception {
		reset(OLD, "tv-4.0");
		// Moving to the latest snapshot makes tv-4.0's packages out of date.
		load(null);
		CommonTreeView main = ViewController.getInstance().getMainTabView().getTreeView();
		pump();
		TreeItem tv = main.getTreeItemByComponent(component("tv-4.0"));
		// The update mark has bounds only when it is drawn on the row.
		assertTrue("update mark shown", main.getUpdateButton(tv).getBounds() != null);
		Button updateAll = find(ViewController.getInstance().getMainTabView(), Button.class,
				b -> b.getText().equals("Update all")).get(0);
		assertTrue(updateAll.isEnabled());
		answer(() -> updateAll.notifyListeners(SWT.Selection, new Event()));
		assertEquals(List.of("tv-4.0:100"), rowsWhenDone());
		assertTrue(texts(notice()), texts(notice()).endsWith("|The update has been completed successfully."));
		// common-tools is updated to 1.1.0 as part of tv-4.0, although the only row is tv-4.0's.
		assertTrue(installed().contains("Package: common-tools\nLabel: Common tools\nVersion: 1.1.0\n"));
		assertEquals(InstallState.UNINSTALL, component("tv-4.0").getInstallState());
		// With nothing left to update, Update all is disabled.
		assertFalse(updateAll.isEnabled());

		// a fully installed group with updates below offers them with its action
		reset(OLD, "mobile-4.0-native-cli", "mobile-4.0-emulator");
		load(null);
		assertEquals(InstallState.UPDATE, component("mobile-4.0").getInstallState());
		// "Yes" accepts the update offer, which lists the members one per "- " line, and "Agree"
		// accepts the emulator's license.
		String dialogs = answer(() -> pressAction(TabViewType.MAIN, "mobile-4.0"), "Yes", "Agree");
		assertTrue(dialogs, dialogs.contains("should be updated according to SDK compatability.|Mobile 4.0||- Native CLI|- Emulator|"));
		assertEquals(List.of("mobile-4.0-native-cli:100", "mobile-4.0-emulator:100"), rowsWhenDone());
		assertTrue(installed().contains("Package: native-cli\nLabel: Native CLI\nVersion: 1.1.0\n"));
		assertEquals(InstallState.UNINSTALL, component("mobile-4.0").getInstallState());
	}

	@Test
	public void cancelsARunningInstallWhoseRowShowsTheLog() throws Exception {
		reset(null);
		// with the Progress tab laid out once, the Cancel link of the new row is pressed before
		// the download can end
		ViewController.getInstance().enablePages(TabViewType.PROGRESS);
		// The pump lays out the Progress tab, so that the new row gets real cell bounds.
		pump();
		pressAction(TabViewType.MAIN, "tv-4.0");
		ViewController.getInstance().enablePages(TabViewType.PROGRESS);
		Table table = progress().getProgressTableView().getTable();
		// The newest row is the last one, and its column 3 holds the Cancel link.
		TableItem row = table.getItem(table.getItemCount() - 1);
		Rectangle cancel = row.getBounds(3);
		// Waits until a point inside the cell hits a row, meaning the row is laid out and can take
		// the press.
		waitFor(() -> table.getItem(new Point(cancel.x + 1, cancel.y + 1)) != null);
		press(table, cancel);
		assertEquals(List.of("tv-4.0:0:Canceled"), rowsWhenDone());
		assertTrue(texts(notice()), texts(notice()).contains("|The installation has been canceled,"));
		assertEquals(InstallState.INSTALL, component("tv-4.0").getInstallState());
		// Neither the package's files nor its list entry remain after the cancel.
		assertFalse(new File(sdk, "samples").exists() || installed().contains("Package: tv-4.0\n"));

		Rectangle icon = progress().getProgressTableView().getCancelMessageButton(row).getBounds();
		// The row's message icon opens the troubleshooting log, which "Close" dismisses; the log
		// records the start of the install.
		String log = answer(() -> MainWindowTest.click(table, icon.x + 1, icon.y + 1), "Close");
		assertTrue(log, log.startsWith("Inside Trouble Shooting") && log.contains("Start to install 'tv-4.0'."));
	}

	@Test
	public void closingIsRefusedWhileWorkRuns() throws Exception {
		reset(null);
		String warning = answer(() -> {
			pressAction(TabViewType.MAIN, "tv-4.0");
			// The close request arrives while the install runs; the refusal is answered with "OK"
			// and the shell stays open.
			window.getShell().close();
		}, "OK");
		assertTrue(warning, warning.endsWith("|You cannot close the window while Package Manager is still running.\n"));
		assertFalse(window.getShell().isDisposed());
		// Waits for the install to finish so that no work carries over into the next test.
		rowsWhenDone();
	}
}
