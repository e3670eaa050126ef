/*
 * Drives the Configuration dialog of the window that MainWindowTest opens, one test after another
 * in name order, since each test starts from what the previous one left: a server change, proxy
 * settings, extension repositories, an SDK image, then Cancel. user runs the steps on their own
 * thread while the test thread pumps the event loop. The steps reach widgets only through ui,
 * which runs a call on the UI thread and waits for it, and through act, which only posts the call,
 * so a modal dialog it opens cannot block the steps. waitFor, shell and answer poll through ui
 * until a condition holds, and give up after 30 seconds. Results are checked in the SDK's .info
 * files, in Config and in the main window's trees.
 */
package org.ixvanix.packagemanager.ui.configuration;

import static org.ixvanix.packagemanager.ui.page.MainWindowTest.display;
import static org.ixvanix.packagemanager.ui.page.MainWindowTest.find;
import static org.ixvanix.packagemanager.ui.page.MainWindowTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.ixvanix.manager.StandIn;
import org.ixvanix.manager.core.AlternativeManager;
import org.ixvanix.manager.core.RepositoryManager;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.core.model.AlternativeInformation;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.pkg.PackageManager;
import org.ixvanix.manager.util.NetworkUtil;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.packagemanager.ui.UIProxyAuthenticator;
import org.ixvanix.packagemanager.ui.page.BaseTabView;
import org.ixvanix.packagemanager.ui.page.MainWindowTest;
import org.ixvanix.packagemanager.ui.page.ViewController;
import org.ixvanix.packagemanager.ui.page.custom.CustomCheckBoxButton;
import org.ixvanix.packagemanager.ui.page.custom.CustomImageButton;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/**
 * The Configuration dialog's jobs done as a user does them, in order, in the window UIMain opens
 * with Native CLI installed. The user's steps run on a thread of their own; this thread runs the
 * event loop, and with it each modal dialog the steps open.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConfigurationDialogTest {
	/**
	 * Shared by all tests. The window and its SDK stay open from openWindow until close.
	 */
	static File sdk;
	/** A file: copy of the stand-in server that lists only develop, with an older snapshot. */
	static File copy;

	@BeforeClass
	public static void openWindow() throws Exception {
		// Removed first, so a run does not start from the SDK the last run left.
		PathUtil.remove("target/cfg-sdk");
		sdk = MainWindowTest.sdk("target/cfg-sdk");
		copy = new File("target/cfg-copy").getCanonicalFile();
		// Both snapshot entries below share one Path, so the older entry reads the newer one's
		// files.
		StandIn.write(new File(copy, "distribution.info"), "Name: develop\nID: 7d1f0c2a-0002-4d6e-9a51-develop00002\n\n");
		StandIn.write(new File(copy, "develop/snapshot.info"), "Name: develop_2024-03-20\nType: auto\n"
				+ "Path: snapshots/develop_2024-03-20\nTime: 20240320090000\n\nName: develop_2024-02-01\nType: auto\n"
				+ "Path: snapshots/develop_2024-03-20\nTime: 20240201090000\n\n");
		// Each folder becomes a link into the server's own folder. delete removes a link left by
		// an earlier run, since createSymbolicLink fails when the path exists.
		for (String dir : new String[] { "snapshots", "changes" }) {
			new File(copy, "develop/" + dir).delete();
			Files.createSymbolicLink(new File(copy, "develop/" + dir).toPath(),
					new File(StandIn.WWW, "develop/" + dir).getCanonicalFile().toPath());
		}
		MainWindowTest.open();
	}

	@AfterClass
	public static void close() {
		MainWindowTest.close();
	}

	interface Steps {
		void run() throws Exception;
	}

	/** Runs the user's steps; failing, they close their dialogs, waiting for progress dialogs. */
	static void user(Steps steps) throws Throwable {
		// An array, so the lambda can hand the failure back to this thread.
		Throwable[] failure = new Throwable[1];
		Thread thread = new Thread(() -> {
			try {
				steps.run();
			} catch (Throwable t) {
				failure[0] = t;
				try {
					// Up to 300 rounds of 100 ms each. A round disposes one JFace dialog other
					// than the window that has no child shells, and the loop goes on while more
					// than one shell is open. A dialog with children is left until its children
					// are gone.
					for (int i = 0; i < 300 && ui(() -> {
						for (Shell shell : display.getShells()) {
							if (shell != window.getShell() && shell.getData() instanceof Window && shell.getShells().length == 0) {
								shell.dispose();
								return true;
							}
						}
						return display.getShells().length > 1;
					}); i++) {
						Thread.sleep(100);
					}
				} catch (Exception e) {
					// A failure while closing is attached to the first failure, which is the one
					// rethrown.
					t.addSuppressed(e);
				}
			}
		});
		thread.start();
		// This thread owns the display, so it keeps dispatching until the steps end. Without this
		// loop, no ui or act call of the steps could run.
		while (thread.isAlive()) {
			if (!display.readAndDispatch()) {
				// The timer wakes sleep within 10 ms, so the loop notices that the steps' thread
				// has ended even when no event arrives.
				display.timerExec(10, () -> {});
				display.sleep();
			}
		}
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	static <T> T ui(Callable<T> call) throws Exception {
		// Blocks the calling thread until the UI thread has run the call, and returns its result.
		return display.syncCall(call::call);
	}

	/** A user's action, which may open a modal dialog. */
	static void act(Runnable action) {
		// asyncExec returns at once, so a step is not held up by a modal dialog that the action
		// keeps open.
		display.asyncExec(action);
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Checks on the UI thread every 100 ms. After 30 seconds, the error shows the texts of the
		// newest shell.
		for (long end = System.currentTimeMillis() + 30000; !ui(done);) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out over " + ui(() -> texts(display.getShells()[display.getShells().length - 1])));
			}
			Thread.sleep(100);
		}
	}

	/** Waits for a dialog of that title. */
	static Shell shell(String title) throws Exception {
		return shell(s -> title.equals(s.getText()));
	}

	static Shell shell(Predicate<Shell> test) throws Exception {
		// A later match replaces an earlier one, so the last match in getShells order is returned.
		Shell[] found = new Shell[1];
		waitFor(() -> {
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && test.test(shell)) {
					found[0] = shell;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static String texts(Shell shell) {
		StringBuilder texts = new StringBuilder();
		find(shell, Label.class, l -> true).forEach(l -> texts.append(l.getText()).append('|'));
		find(shell, StyledText.class, t -> true).forEach(t -> texts.append(t.getText()).append('|'));
		return texts.toString();
	}

	/** The texts of the dialog, then closed with the button named. */
	static String answer(String title, String button) throws Exception {
		// The dialog must also have the button, so an earlier dialog with the same title but
		// without that button is not taken.
		Shell shell = shell(s -> title.equals(s.getText()) && !find(s, Button.class, b -> b.getText().replace("&", "").equals(button)).isEmpty());
		// The texts are read before the press, because the dialog is disposed after it.
		String texts = ui(() -> texts(shell));
		press(shell, button);
		waitFor(() -> shell.isDisposed());
		return texts;
	}

	static void press(Control root, String text) {
		// Presses the first button with that text, mnemonic left out, by sending it a Selection
		// event on the UI thread.
		act(() -> find(root, Button.class, b -> b.getText().replace("&", "").equals(text)).get(0)
				.notifyListeners(SWT.Selection, new Event()));
	}

	static Event mouse(Control control, int x, int y) {
		Event event = new Event();
		event.widget = control;
		event.button = 1;
		event.x = x;
		event.y = y;
		return event;
	}

	/** A click at x, y of the control, not waiting as MainWindowTest.click does. */
	static void click(Control control, int x, int y) {
		act(() -> {
			// Sends down and then up at the same point, as one click.
			control.notifyListeners(SWT.MouseDown, mouse(control, x, y));
			control.notifyListeners(SWT.MouseUp, mouse(control, x, y));
		});
	}

	static void click(Control control) {
		click(control, 1, 1);
	}

	/** Types into the fields of the dialog, in their order, as keys do. */
	static <T extends Control> void type(Shell shell, Class<T> type, String... texts) {
		act(() -> {
			List<T> fields = find(shell, type, t -> true);
			for (int i = 0; i < texts.length; i++) {
				if (fields.get(i) instanceof StyledText) {
					((StyledText) fields.get(i)).setText(texts[i]);
				} else {
					((Text) fields.get(i)).setText(texts[i]);
				}
				// setText does not send KeyUp, so the event is sent by hand for listeners that
				// react to typing. The i-th text goes into the i-th field found.
				fields.get(i).notifyListeners(SWT.KeyUp, new Event());
			}
		});
	}

	/** Waits for the dialog to close and for what the window does then. */
	static void closed(Shell dialog) throws Exception {
		waitFor(() -> dialog.isDisposed());
		ui(() -> null); // the window's refresh, posted as the dialog closed, has started
		// Then waits until only the main window is left, including any progress dialog of the
		// refresh.
		waitFor(() -> display.getShells().length == 1);
	}

	static Shell openDialog() throws Exception {
		click(window.getConfigurationButton());
		return shell("Configuration");
	}

	static List<String> rows(Table table) throws Exception {
		// Each row is its first and second columns joined by a space, so an empty first column
		// leaves a leading space.
		return ui(() -> Stream.of(table.getItems()).map(i -> i.getText(0) + " " + i.getText(1)).collect(Collectors.toList()));
	}

	static void doubleClick(Table table, int row) {
		act(() -> {
			Event event = new Event();
			// The point is one pixel inside the second column of the row.
			event.x = table.getItem(row).getBounds(1).x + 1;
			event.y = table.getItem(row).getBounds(1).y + 1;
			table.notifyListeners(SWT.MouseDoubleClick, event);
		});
	}

	/** Name, version and action of the main tree's leaves. */
	static List<String> leaves() throws Exception {
		// Lists every leaf under each top-level item of the main tree, with the version of its
		// most recent package.
		return ui(() -> Stream.of(MainWindowTest.tree(ViewController.getInstance().getMainTabView()).getItems())
				.flatMap(item -> ((Component) item.getData()).getLeafDecendents().stream())
				.map(leaf -> leaf.getDisplayName() + " " + leaf.getRecentPackage().getVersion() + " " + leaf.getInstallState())
				.collect(Collectors.toList()));
	}

	static String read(String path) throws Exception {
		// Read with the platform charset, relative to the SDK.
		return new String(Files.readAllBytes(new File(sdk, path).toPath()));
	}

	/**
	 * Package server: an unreachable one, an alternative whose server lacks its distribution, all
	 * snapshots, change logs, then an older snapshot, which uninstalls the packages first.
	 */
	@Test
	public void aPackageServer() throws Throwable {
		// Every alternative is pointed at the file copy, so the alternative picked below leads to
		// a server that lists only develop.
		String copyUrl = NetworkUtil.getFileURL(copy.getPath());
		for (AlternativeInformation alternative : AlternativeManager.getInstance().getAlternatives()) {
			alternative.setRepository(copyUrl);
		}
		String url = StandIn.serverUrl();
		user(() -> {
			Shell dialog = openDialog();
			var server = ui(() -> find(dialog, Combo.class, c -> true).get(0));
			var distribution = ui(() -> find(dialog, Combo.class, c -> true).get(1));
			var snapshots = ui(() -> find(dialog, Table.class, t -> true).get(0));
			var checks = ui(() -> find(dialog, CustomCheckBoxButton.class, c -> true));

			// With a server that refuses connections, Apply leaves no distributions and no
			// snapshots.
			act(() -> server.setText("http://127.0.0.1:1"));
			press(dialog, "Apply");
			waitFor(() -> distribution.getItemCount() == 0);
			assertEquals(List.of(), rows(snapshots));

			// the label put in the combo without its selection event, as a first pick on Windows
			act(() -> server.select(server.indexOf("Stand-in server (stable) - " + copyUrl.replaceAll("/$", ""))));
			press(dialog, "Apply");
			waitFor(() -> distribution.getItemCount() > 0);
			// Applying the label fills the combo with the alternative's URL.
			assertEquals(copyUrl, ui(() -> server.getText()));
			assertEquals("develop", ui(() -> distribution.getText()));
			// Only the newest snapshot, marked Latest, is shown until all snapshots are asked for.
			assertEquals(List.of("Latest develop_2024-03-20"), rows(snapshots));
			click(checks.get(3)); // show all snapshots
			waitFor(() -> snapshots.getItemCount() == 2);
			// The second row has no mark, which is why its first column is empty.
			assertEquals(" develop_2024-02-01", rows(snapshots).get(1));
			click(checks.get(2)); // auto update off
			// The table becomes enabled once auto update is off, so rows can be picked.
			waitFor(() -> snapshots.isEnabled());
			doubleClick(snapshots, 0);
			// Double-clicking a row shows that snapshot's change log. The older row has none and
			// gets an Info message instead.
			assertEquals("develop_2024-03-20\n- common-tools 2.0.0.|", answer("develop_2024-03-20 information.", "OK"));
			doubleClick(snapshots, 1);
			assertEquals("|There is no change log in snapshot.|", answer("Info", "OK"));

			act(() -> server.setText(url));
			press(dialog, "Apply");
			// The wait also needs the combo text to be back at the URL, and stable to be among the
			// distributions read.
			waitFor(() -> server.getText().equals(url) && distribution.indexOf("stable") >= 0);
			act(() -> {
				// select sends no Selection event, so one is sent by hand to load stable's
				// snapshots.
				distribution.select(distribution.indexOf("stable"));
				distribution.notifyListeners(SWT.Selection, new Event());
			});
			// Waits until the second row is the older stable snapshot, which is then picked.
			waitFor(() -> snapshots.getItemCount() == 2 && snapshots.getItem(1).getText(1).equals("stable_2024-01-10"));
			act(() -> {
				snapshots.setSelection(1);
				snapshots.notifyListeners(SWT.Selection, new Event());
			});
			press(dialog, "OK");
			// Picking a snapshot older than what is installed asks before uninstalling, and Yes
			// goes ahead.
			assertTrue(answer("Warn of uninstalling SDK", "Yes").contains("older than those of the installed"));
			closed(dialog);
		});
		// The saved info names the new server, stable, auto update off and the chosen snapshot as
		// the target.
		assertTrue(read(".info/repository.info").startsWith("Repository: " + url + "\nDistribution: stable\n"
				+ "Auto-Update: false\nDistribution-ID: 7d1f0c2a-0001-4d6e-9a51-stable000001\nTarget-Snapshot: snapshots/stable_2024-01-10\n"));
		// Every package was uninstalled, so each leaf offers INSTALL at the versions of that
		// snapshot.
		assertTrue(PackageManager.getInstance().getInstalledPackages().isEmpty());
		assertEquals(List.of("Native CLI 1.0.0 INSTALL", "Emulator 1.0.0 INSTALL"), leaves());
	}

	/** Requests the proxy got, with their Proxy-Authorization. */
	static final List<String> proxied = new CopyOnWriteArrayList<String>();
	/** The Proxy-Authorization the proxy asks for, if any. */
	static volatile String proxyPassword;

	/** An HTTP proxy on 127.0.0.1. */
	static int proxy() throws Exception {
		// Port 0 lets the system pick a free port, which proxy() returns.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			// Each request is recorded as its absolute URI and the header, or null without one,
			// before it is answered.
			String authorization = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
			proxied.add(exchange.getRequestURI() + " " + authorization);
			byte[] body = new byte[0];
			int status = 407;
			// If no password is wanted, or the expected header was sent, the URI is fetched
			// without a proxy and passed back, and a failed fetch gives 404. Otherwise the reply
			// is 407 with a Basic challenge.
			if (proxyPassword == null || proxyPassword.equals(authorization)) {
				try (InputStream in = exchange.getRequestURI().toURL().openConnection(Proxy.NO_PROXY).getInputStream()) {
					body = in.readAllBytes();
					status = 200;
				} catch (IOException e) {
					status = 404;
				}
			} else {
				exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"stand-in\"");
			}
			// -1 tells the server that no body follows, for any reply with an empty body.
			exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		proxy.start();
		return proxy.getAddress().getPort();
	}

	/** Opens the proxy settings and clicks the radio button (no, system, manual proxy). */
	static Shell proxySettings(Shell dialog, int radio) throws Exception {
		press(dialog, "Proxy Settings");
		Shell settings = shell("Proxy Settings");
		// Checks that the button has been laid out, with a height above 0, before clicking it.
		var button = ui(() -> find(settings, CustomCheckBoxButton.class, c -> true).get(radio));
		assertTrue(ui(() -> button.getSize().y > 0));
		click(button);
		return settings;
	}

	static boolean isAuthentication(Shell shell) {
		// The password dialog is recognised by its label naming the site and port.
		return !find(shell, Label.class, l -> l.getText().contains("\n * Site: 127.0.0.1:")).isEmpty();
	}

	/**
	 * Proxy: manual (after a refused port), which downloads then go through; asking a password,
	 * refused by Cancel and given by OK; the system proxy; no proxy.
	 */
	@Test
	public void bProxy() throws Throwable {
		int port = proxy();
		Shell startShell = new Shell(display);
		startShell.dispose(); // as UIMain leaves it: made over its start-up shell, closed since
		// The JVM-wide default authenticator, so a 407 from the proxy opens its password dialog,
		// with a parent that is already disposed.
		Authenticator.setDefault(new UIProxyAuthenticator(startShell, "Proxy Authentication is required."));
		String url = StandIn.serverUrl();
		user(() -> {
			Shell dialog = openDialog();
			Shell settings = proxySettings(dialog, 2);
			// Port 99999 is out of range, so Apply fails and nothing is saved.
			type(settings, StyledText.class, "127.0.0.1", "99999");
			press(settings, "Apply");
			assertEquals("|The server is not available.|", answer("Proxy Settings", "OK"));
			assertFalse(new File(sdk, ".info/proxy.conf").exists());
			type(settings, StyledText.class, "127.0.0.1", "" + port);
			press(settings, "Apply");
			// A working proxy closes the settings and writes proxy.conf.
			waitFor(() -> settings.isDisposed());
			assertEquals("Proxy-Type: MANUAL\nProxy-Server: 127.0.0.1\nProxy-Port: " + port + "\n\n", read(".info/proxy.conf"));
			press(dialog, "Cancel");
			closed(dialog);
		});
		// A package list download reached the proxy, and without credentials.
		assertTrue(proxied.contains(url + "/stable/snapshots/stable_2024-01-10/pkg_list_ubuntu-64 null"));

		// From here the proxy wants this Basic header. proxied is cleared so that only new
		// requests are checked.
		proxyPassword = "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes());
		proxied.clear();
		user(() -> {
			Shell dialog = openDialog();
			press(dialog, "Apply");
			shell(s -> isAuthentication(s));
			// Cancels each password dialog that appears, until only the window and this dialog are
			// left and no distribution was read.
			waitFor(() -> {
				for (Shell shell : display.getShells()) {
					if (isAuthentication(shell)) {
						find(shell, Button.class, b -> b.getText().equals("Cancel")).get(0).notifyListeners(SWT.Selection, new Event());
						return false;
					}
				}
				return display.getShells().length == 2 && find(dialog, Combo.class, c -> true).get(1).getItemCount() == 0;
			});
			// Cancel stops the download of the repository information: no further try asks again
			assertEquals(List.of(url + "/distribution.info null"),
					proxied.stream().filter(request -> request.contains("/distribution.info")).collect(Collectors.toList()));
			// No request so far carried credentials.
			assertTrue(proxied.stream().allMatch(request -> request.endsWith(" null")));
			press(dialog, "Apply");
			Shell password = shell(s -> isAuthentication(s));
			// The user name and the password go into the dialog's two Text fields, in that order.
			type(password, Text.class, "user", "secret");
			press(password, "OK");
			waitFor(() -> find(dialog, Combo.class, c -> true).get(1).getItemCount() > 0);
			// After OK, the request is repeated with the header the proxy wants.
			assertTrue(proxied.contains(url + "/distribution.info " + proxyPassword));

			// The system proxy and no proxy are each saved with an empty server and port.
			press(proxySettings(dialog, 1), "Apply");
			waitFor(() -> read(".info/proxy.conf").equals("Proxy-Type: AUTOMATIC\nProxy-Server: \nProxy-Port: \n\n"));
			press(proxySettings(dialog, 0), "Apply");
			waitFor(() -> read(".info/proxy.conf").equals("Proxy-Type: DIRECT\nProxy-Server: \nProxy-Port: \n\n"));
			// Cleared before Cancel. The check below wants no request through the proxy once
			// DIRECT is saved.
			proxied.clear();
			press(dialog, "Cancel");
			closed(dialog);
		});
		assertEquals(List.of(), proxied);
	}

	static Shell openExtensions() throws Exception {
		Shell dialog = openDialog();
		// The check box at index 4 switches to the page whose three image buttons are awaited
		// below.
		var button = ui(() -> find(dialog, CustomCheckBoxButton.class, c -> true).get(4));
		assertTrue(ui(() -> button.getSize().y > 0));
		click(button);
		waitFor(() -> find(dialog, CustomImageButton.class, b -> true).size() == 3);
		return dialog;
	}

	/** Clicks the extensions' add (0), edit (1) or remove (2) button. */
	static void extensionButton(Shell dialog, int index) throws Exception {
		click(ui(() -> find(dialog, CustomImageButton.class, b -> true).get(index)));
	}

	static void repository(String title, String name, String url) throws Exception {
		Shell shell = shell(title);
		type(shell, StyledText.class, name, url);
		press(shell, "OK");
	}

	/** Clicks the activation button of the first repository, then Confirm. */
	static void toggleAndConfirm(Shell dialog) throws Exception {
		var view = ui(() -> find(dialog, ExtensionConfigView.class, v -> true).get(0));
		var table = ui(() -> find(view, Table.class, t -> true).get(0));
		// The bounds of the first row's check button within the table, so the click lands on it.
		var button = ui(() -> view.getCheckButton(table.getItem(0)).getBounds());
		click(table, button.x + 1, button.y + 1);
		press(dialog, "OK");
		closed(dialog);
	}

	static List<String> extensionTree() throws Exception {
		return ui(() -> MainWindowTest.names(MainWindowTest.tree(ViewController.getInstance().getExtendedTabView()).getItems()));
	}

	/**
	 * Extension repositories: one added (after refused names: empty, with a space, duplicate),
	 * edited, deactivated, activated and removed.
	 */
	@Test
	public void cExtensionRepositories() throws Throwable {
		String url = StandIn.serverUrl() + "/extension";
		user(() -> {
			assertEquals(List.of(), extensionTree());
			Shell dialog = openExtensions();
			extensionButton(dialog, 0);
			// An empty name is refused. OK on the error goes back to the Add dialog, which the
			// next repository call finds again.
			repository("Add Repository", "", url);
			assertEquals("|The repository name is empty.|", answer("Extra Repository Settings", "OK"));
			repository("Add Repository", "my sample", url);
			assertEquals("|The repository name contains a space.|", answer("Extra Repository Settings", "OK"));
			repository("Add Repository", "sample", url);
			// Waits for the single row of the repository just added.
			waitFor(() -> find(dialog, ExtensionConfigView.class, v -> true).get(0).getAllTableIconButtons().size() == 1);
			extensionButton(dialog, 0);
			repository("Add Repository", "sample", url);
			assertEquals("|The extension repository name already exists.|", answer("Extra Repository Settings", "OK"));
			// The Add dialog stays open after the duplicate-name error, so it is cancelled.
			press(shell("Add Repository"), "Cancel");
			extensionButton(dialog, 1);
			repository("Modify Repository", "sample2", url);
			waitFor(() -> !find(dialog, Table.class, t -> t.getItemCount() == 1 && t.getItem(0).getText(0).equals("sample2")).isEmpty());
			// Deactivating writes activateStatus false and leaves the extension tree empty.
			toggleAndConfirm(dialog);
			assertTrue(read(".info/ext-repo-info.xml").matches("(?s).*<name>sample2</name>\\s*<repository>" + url
					+ "</repository>\\s*<repotype>server</repotype>\\s*<activateStatus>false</activateStatus>.*"));
			assertEquals(List.of(), extensionTree());

			toggleAndConfirm(openExtensions());
			assertTrue(read(".info/ext-repo-info.xml").contains("<activateStatus>true</activateStatus>"));
			// Once active again, its extension shows in the tree.
			assertEquals(List.of("Extension sample"), extensionTree());

			Shell last = openExtensions();
			extensionButton(last, 2);
			// Remove acts on the single repository, and OK saves an empty list.
			press(last, "OK");
			closed(last);
			assertTrue(read(".info/ext-repo-info.xml").contains("<extensions/>"));
			assertEquals(List.of(), extensionTree());
		});
	}

	static void post(int type, int keyCode, char character) {
		Event event = new Event();
		event.type = type;
		event.keyCode = keyCode;
		event.character = character;
		// display.post puts the event in the system's input queue, so the native file dialog gets
		// it as key input.
		display.post(event);
	}

	static void ctrl(char key) {
		// Ctrl down, the key down and up, then Ctrl up, the order in which a keyboard sends a
		// shortcut.
		post(SWT.KeyDown, SWT.CTRL, (char) 0);
		post(SWT.KeyDown, 0, key);
		post(SWT.KeyUp, 0, key);
		post(SWT.KeyUp, SWT.CTRL, (char) 0);
	}

	/** Browse, and the file picked in the native file dialog: Ctrl+L, its path pasted, Enter. */
	static void browse(Shell dialog, File file) throws Exception {
		ui(() -> {
			// The path goes on the clipboard first, ready for the paste into the file dialog.
			new Clipboard(display).setContents(new Object[] { file.getPath() }, new Transfer[] { TextTransfer.getInstance() });
			return null;
		});
		press(dialog, "Browse");
		// The native dialog is waited for by time only: fixed pauses give it time to open and to
		// take each key.
		Thread.sleep(1500);
		ctrl('l');
		Thread.sleep(300);
		ctrl('v');
		Thread.sleep(500);
		post(SWT.KeyDown, SWT.CR, '\r');
		post(SWT.KeyUp, SWT.CR, '\r');
	}

	/** SDK image: one that cannot be extracted is refused; the stand-in's is taken and installed from. */
	@Test
	public void dSdkImage() throws Throwable {
		File image = new File("target/cfg-image.zip").getCanonicalFile();
		File broken = new File("target/cfg-broken.zip").getCanonicalFile();
		String url = StandIn.serverUrl();
		assertEquals(0, new ProcessBuilder("sh", "stubs/package-server/make-sdk-image.sh", "stable", "stable_2024-03-05",
				url, image.getPath()).inheritIO().start().waitFor());
		Files.copy(image.toPath(), broken.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// its cache folder is taken by a file
		StandIn.write(new File(Config.getManagerConfigHome(), "image-cache/cfg-broken.zip"), "");
		user(() -> {
			Shell dialog = openDialog();
			var confirm = ui(() -> find(dialog, Button.class, b -> b.getText().equals("OK")).get(0));
			click(ui(() -> find(dialog, CustomCheckBoxButton.class, c -> true).get(1)));
			browse(dialog, broken);
			assertEquals("|Failed to extract the SDK image file.|", answer("Error", "OK"));
			// OK stays disabled after the image that failed.
			assertFalse(ui(() -> confirm.isEnabled()));
			browse(dialog, image);
			waitFor(() -> confirm.isEnabled());
			// Once the image is read, its repository and distribution are shown.
			assertTrue(ui(() -> texts(dialog)).contains("|Repository|" + url + "|Distribution|stable|"));
			press(dialog, "OK");
			closed(dialog);
		});
		assertEquals(Config.ServerType.LOCAL, Config.getInstance().getServerType());
		// The distribution URL points into the image's cache folder under the manager's home.
		assertTrue(Config.getInstance().getDistributionURL().endsWith("/.package-manager/image-cache/cfg-image.zip/"));
		assertEquals(List.of("Native CLI 1.1.0 INSTALL", "Emulator 1.0.0 INSTALL"), leaves());

		BaseTabView main = ViewController.getInstance().getMainTabView();
		Tree tree = MainWindowTest.tree(main);
		TreeItem mobile = tree.getItem(0);
		Event expand = new Event();
		expand.item = mobile;
		tree.notifyListeners(SWT.Expand, expand); // as a click on the row's arrow
		// setExpanded does not send the Expand event, so both the event and the call are needed.
		mobile.setExpanded(true);
		user(() -> {
			act(() -> { // a click on the row's install button
				var install = main.getTreeView().getInstallButton(mobile.getItem(0));
				MouseEvent click = new MouseEvent(mouse(tree, install.getBounds().x + 1, install.getBounds().y + 1));
				// The install button's handlers are called directly, with a mouse event one pixel
				// inside it.
				install.handleMouseDownEvent(click);
				install.handleMouseUpEvent(click);
			});
			// Once installed, the leaf offers UNINSTALL.
			waitFor(() -> leaves().get(0).equals("Native CLI 1.1.0 UNINSTALL"));
		});
		assertEquals("1.1.0\n", read("tools/native-cli/VERSION"));
	}

	/** Cancel after another server and distribution were read leaves everything as it was. */
	@Test
	public void eCancel() throws Throwable {
		// Taken before the dialog opens, to compare with what is there after Cancel.
		String repositoryInfo = read(".info/repository.info");
		String distributionUrl = Config.getInstance().getDistributionURL();
		List<String> leaves = leaves();
		user(() -> {
			Shell dialog = openDialog();
			// Check box 0 is picked before the server is typed, where dSdkImage had picked box 1
			// for the image.
			click(ui(() -> find(dialog, CustomCheckBoxButton.class, c -> true).get(0)));
			Combo server = ui(() -> find(dialog, Combo.class, c -> true).get(0));
			act(() -> server.setText(NetworkUtil.getFileURL(copy.getPath())));
			press(dialog, "Apply");
			waitFor(() -> find(dialog, Combo.class, c -> true).get(1).getText().equals("develop"));
			press(dialog, "Cancel");
			closed(dialog);
		});
		assertEquals(repositoryInfo, read(".info/repository.info"));
		assertEquals(distributionUrl, Config.getInstance().getDistributionURL());
		// The distribution list still holds stable, not only the develop of the server that was
		// read and then cancelled.
		assertTrue(RepositoryManager.getInstance().getDistributionList().contains("stable"));
		assertEquals(leaves, leaves());
	}
}
