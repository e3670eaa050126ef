/*
 * Loads the core's singleton managers once, through the same init calls as the application,
 * against the package server StandIn serves, with an SDK that has common-tools 1.0.0 installed and
 * one active extension repository registered. The first four tests read that shared state:
 * distributions and snapshots, packages of the latest stable snapshot and the extension, the
 * component tree, and the install order of a meta package's packages. readsAndSavesInstalledList
 * also adds native-cli to the installed list and writes the list to disk. The last test needs none
 * of the loaded state: it drives PropertyParser, PackageVersion, Snapshot ordering and
 * RepositoryUtil on files of its own under target/core-load.
 */
package org.ixvanix.manager.core;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ixvanix.manager.StandIn;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.core.config.PropertyParser;
import org.ixvanix.manager.core.model.PropertySection;
import org.ixvanix.manager.core.model.Snapshot;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.pkg.ComponentManager;
import org.ixvanix.manager.pkg.Package;
import org.ixvanix.manager.pkg.PackageManager;
import org.ixvanix.manager.pkg.PackageSet;
import org.ixvanix.manager.pkg.PackageVersion;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The core reads the stand-in package server the way UIMain.initializeCoreControllers drives it.
 */
public class CoreLoadTest {
	private static File sdk;

	@BeforeClass
	public static void load() throws Exception {
		// StandIn.sdk writes sdk.info and repository.info for the stable distribution, sets
		// Config.executablePath and initialises SDKInfo, so it has to come before the Config init
		// below.
		sdk = StandIn.sdk(new File("target/core-load/sdk"), StandIn.repositoryInfo("stable"));
		// common-tools 1.0.0 is installed; the extension repository is registered
		StandIn.write(new File(sdk, ".info/installedpackage.list"), "Package: common-tools\nVersion: 1.0.0\n"
				+ "Path: binary/common-tools_1.0.0_ubuntu-64.zip\n\n");
		// One active extension repository at the server's /extension path; ext-sample-lib comes
		// from it.
		StandIn.write(new File(sdk, ".info/ext-repo-info.xml"), "<extensions><extension><id>ext1</id><name>sample</name>"
				+ "<repository>" + StandIn.serverUrl() + "/extension</repository><repotype>server</repotype>"
				+ "<activateStatus>true</activateStatus></extension></extensions>");

		// The managers are per-process singletons: they are initialised once here, and every test
		// reads the same instances.
		Config.getInstance().init();
		RepositoryManager.getInstance().init();
		AlternativeManager.getInstance().init(true);
		ExtRepositoryManager.getInstance().init(true);
		PackageManager.getInstance().init(true);
		ComponentManager.getInstance().init();
	}

	@Test
	public void readsDistributionsAndLatestSnapshot() {
		RepositoryManager repo = RepositoryManager.getInstance();
		assertTrue(repo.getDistributionList().containsAll(Arrays.asList("stable", "develop")));
		// The latest stable snapshot is the one stable_2024-03-05 path, out of the two snapshots
		// stable has.
		assertEquals("snapshots/stable_2024-03-05", repo.getLatestSnapshot().getPath());
		assertEquals(2, repo.getSnapshotList("stable").size());
		// ContentProvider hands out the same instances the managers' getInstance calls return.
		assertSame(AlternativeManager.getInstance(), ContentProvider.getInstance().getAlterMgr());
		assertSame(Config.getInstance(), ContentProvider.getInstance().getConfig());
	}

	@Test
	public void readsPackagesOfLatestSnapshotAndExtension() {
		PackageManager pm = PackageManager.getInstance();
		Package cli = pm.getPackageByName("native-cli");
		// Read from the latest snapshot, so native-cli is 1.1.0 while the installed common-tools
		// is still 1.0.0.
		assertEquals("1.1.0", cli.getVersion().toString());
		assertEquals(Arrays.asList("common-tools"), new ArrayList<String>(cli.getDependentPackageNames()));
		assertTrue(pm.getPackageByName("mobile-4.0").isMeta());
		assertFalse(cli.isMeta());
		assertTrue(pm.getPackageByName("ext-sample-lib").isExtensionPackage());
		assertFalse(cli.isExtensionPackage());
		// The URL joins the server address, the distribution and the package's binary path.
		assertTrue(cli.getURL().toString().endsWith("/stable/binary/native-cli_1.1.0_ubuntu-64.zip"));
	}

	@Test
	public void buildsComponentTree() {
		ComponentManager cm = ComponentManager.getInstance();
		Component mobile = cm.getComponentByName("mobile-4.0");
		assertNotNull(cm.getComponentByName("mobile-4.0-ext-sample"));
		// Only meta packages become components, so a real package has none.
		assertNull("real packages are no components", cm.getComponentByName("native-cli"));
		// mobile-4.0 is not installed, so its state is INSTALL.
		assertEquals(Component.InstallState.INSTALL, cm.calculateInstallState(mobile));
		List<String> group = new ArrayList<String>();
		for (Component c : cm.getDependentComponentsBySelectGroup(mobile)) group.add(c.getPackageName());
		assertTrue(group.containsAll(Arrays.asList("mobile-4.0-native-cli", "mobile-4.0-emulator")));
	}

	@Test
	public void readsAndSavesInstalledList() throws Exception {
		PackageManager pm = PackageManager.getInstance();
		Package tools = pm.getInstalledPackageByName("common-tools");
		assertEquals("1.0.0", tools.getVersion().toString());
		// The installed common-tools 1.0.0 is older than the common-tools in the repository, so it
		// counts as updatable.
		assertTrue(pm.isUpdatable(pm.getPackageByName("common-tools")));
		assertFalse(pm.isInstalledPackage(pm.getPackageByName("native-cli")));

		pm.addPackageToInstalledPackages(pm.getPackageByName("native-cli"));
		pm.saveInstalledList();
		List<PropertySection> saved = new PropertyParser().readFromFile(new File(sdk, ".info/installedpackage.list"));
		// The list now holds two sections, common-tools first and native-cli appended after it,
		// which is why index 1 is parsed back into a Package.
		assertEquals(2, saved.size());
		assertEquals(pm.getPackageByName("native-cli").getVersion().toString(),
				new Package(saved.get(1).getProperties(), null).getVersion().toString());
	}

	@Test
	public void ordersDependenciesFirst() {
		// The set iterates in install order, each package after what it depends on: common-tools,
		// native-cli, mobile-4.0-native-cli, then mobile-4.0.
		PackageSet set = PackageManager.getInstance().getInstallablePackagesOfMetaPackageNames(Arrays.asList("mobile-4.0"));
		List<String> names = new ArrayList<String>();
		for (Package p : set) names.add(p.getPackageName());
		assertTrue(names.indexOf("common-tools") < names.indexOf("native-cli"));
		assertTrue(names.indexOf("native-cli") < names.indexOf("mobile-4.0-native-cli"));
		assertTrue(names.indexOf("mobile-4.0-native-cli") < names.indexOf("mobile-4.0"));
	}

	@Test
	public void parsesSectionsAndOrdersVersionsAndSnapshots() throws Exception {
		File f = new File("target/core-load/sections");
		// Gives two sections, [A, B] and [C]: several blank lines still make one separator, and a
		// last section with no closing blank line still counts. Only the first colon splits key
		// from value, so B keeps the colons of its URL.
		StandIn.write(f, "A: 1\nB: http://x:8/y\n\n\nC: 3\n");
		List<PropertySection> sections = new PropertyParser().readFromFile(f);
		assertEquals(2, sections.size());
		assertEquals("http://x:8/y", sections.get(0).getProperties().get(1).getValue());

		// Parts compare as numbers, so 10 beats 9 where a string compare would not, and 2.0 sorts
		// before 2.0.1.
		assertTrue(new PackageVersion("1.10.0").compareTo(new PackageVersion("1.9.2")) > 0);
		assertTrue(PackageVersion.compareTo(new PackageVersion("2.0"), new PackageVersion("2.0.1")) < 0);

		List<Snapshot> snapshots = new ArrayList<Snapshot>();
		for (String s : new String[] { "old:auto:20240101000000", "new:temp:20240301000000", "mid:auto:20240201000000" }) {
			String[] v = s.split(":");
			StandIn.write(f, "Name: " + v[0] + "\nType: " + v[1] + "\nPath: p/" + v[0] + "\nTime: " + v[2] + "\n");
			snapshots.add(new Snapshot(new PropertyParser().readFromFile(f).get(0).getProperties()));
		}
		// The sort puts the newest Time first whatever the Type, so the temp snapshot "new" leads.
		java.util.Collections.sort(snapshots);
		assertEquals("new", snapshots.get(0).getName());
		StandIn.write(new File("target/core-load/repo/snapshot.info"), "Name: new\nType: temp\nPath: p/new\nTime: 20240301000000\n\n"
				+ "Name: mid\nType: auto\nPath: p/mid\nTime: 20240201000000\n\nName: old\nType: auto\nPath: p/old\nTime: 20240101000000\n");
		// readLatestSnapshot skips the temp snapshot and takes the newest auto one, "mid". The
		// file: URI lets it read the local snapshot.info.
		assertEquals("a temporary snapshot is not the latest", "mid",
				RepositoryUtil.readLatestSnapshot(new File("target/core-load/repo").toURI().toString()).getName());
	}
}
