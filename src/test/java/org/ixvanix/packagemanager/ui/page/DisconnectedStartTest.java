/*
 * Opens the main window with a repository that no server answers, then checks that the network is
 * reported down, that exactly one visible "Network disconnected" label shows, and that installed
 * packages still fill the main tree, with a selected package's description shown.
 */
package org.ixvanix.packagemanager.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Label;
import org.ixvanix.manager.StandIn;
import org.ixvanix.manager.core.RepositoryManager;
import org.ixvanix.manager.pkg.ComponentManager;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * A start with the package server unreachable: the window opens with its "Network disconnected"
 * error and the installed components.
 */
public class DisconnectedStartTest {

	/**
	 * MainWindowTest holds the window statically, so closing it once after all tests here is
	 * enough.
	 */
	@AfterClass
	public static void close() {
		MainWindowTest.close();
	}

	@Test
	public void showsTheDisconnectedErrorAndTheInstalledComponents() throws Exception {
		// Port 1 on the loopback address, so the repository cannot connect.
		File sdk = StandIn.sdk(new File("target/ui-sdk-offline"),
				"Repository: http://127.0.0.1:1\nDistribution: stable\nAuto-Update: true\n\n");
		// The second package has no Label and is only a dependency, so the tree is expected to
		// list just the first.
		StandIn.write(new File(sdk, ".info/installedpackage.list"), "Package: mobile-4.0-native-cli\nLabel: Native CLI\n"
				+ "Version: 1.0.0\nInstall-dependency: native-cli\nDescription: Native CLI 1.0.0\n\n"
				+ "Package: native-cli\nVersion: 1.0.0\nPath: binary/native-cli_1.0.0_ubuntu-64.zip\n\n");
		MainWindowTest.open();

		assertFalse(RepositoryManager.getInstance().isNetworkOK());
		assertEquals(1, MainWindowTest.find(MainWindowTest.window.getShell(), Label.class,
				l -> l.getText().equals("Network disconnected") && l.isVisible()).size());

		BaseTabView main = ViewController.getInstance().getMainTabView();
		assertEquals(List.of("Native CLI"), MainWindowTest.names(MainWindowTest.tree(main).getItems()));
		main.getTreeView().treeViewer.setSelection(new StructuredSelection(
				ComponentManager.getInstance().getComponentByName("mobile-4.0-native-cli")));
		// Lets the selection event reach the detail pane before its text is read.
		MainWindowTest.pump();
		assertTrue(MainWindowTest.find(main, StyledText.class, t -> t.getText().equals("Native CLI 1.0.0")).size() > 0);
	}
}
