/*
 * Runs install, update and uninstall of components end to end through InstallController against
 * StandIn's package server, then checks the SDK's files, the installed list, component states and
 * monitor messages. init runs once for the class: it points java.io.tmpdir at a folder of its own,
 * lays out the SDK and initialises config, repositories and the controller. fresh runs before each
 * test and wipes and rebuilds the SDK and the managers, so each test starts with nothing installed
 * on the stable distribution. submit sets each component's state, gives each component one process
 * and one RecordingMonitor sharing a single monitor group, and queues the processes in argument
 * order; run waits for every process and requires each to succeed.
 */
package org.ixvanix.manager.core.Install;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.ixvanix.manager.StandIn;
import org.ixvanix.manager.core.ICommonProgressMonitor;
import org.ixvanix.manager.core.InstallController;
import org.ixvanix.manager.core.RepositoryManager;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.exception.ErrorController.ErrorCode;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.pkg.Component.InstallState;
import org.ixvanix.manager.pkg.ComponentManager;
import org.ixvanix.manager.pkg.PackageManager;
import org.ixvanix.manager.util.PathUtil;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Install, update and uninstall driven through InstallController as the window's progress view
 * drives them, against the stand-in package server.
 */
public class InstallFlowTest {
	/**
	 * The blank in the folder name puts a space in every SDK path the controller handles;
	 * uninstallAllRemovesTheSdkOnly places an "sdk" folder beside it.
	 */
	private static final File SDK = new File("target/install-flow/sdk home");
	/**
	 * The canonical SDK directory StandIn.sdk returns; reset deletes and rebuilds it.
	 */
	private static File sdk;

	@BeforeClass
	public static void init() throws Exception {
		// InstallController.init() deletes the temp files of list downloads by name (Packages*,
		// install*, ...): a temp folder of its own keeps other processes' files apart from ours.
		File tmp = new File("target/install-flow/tmp");
		tmp.mkdirs();
		// Set before anything in this JVM asks for a temp file, because java.io.File reads the
		// temp directory once and keeps it.
		System.setProperty("java.io.tmpdir", tmp.getAbsolutePath());
		sdk = StandIn.sdk(SDK, StandIn.repositoryInfo("stable"));
		Config.getInstance().init();
		RepositoryManager.getInstance().init();
		// The controller is initialised only here, not in reset;
		// installsMetaPackageWithItsPackages checks that the scripts it writes are executable.
		InstallController.getInstance().init();
	}

	/** A fresh SDK, with the distribution and snapshot chosen by repository.info. */
	private static void reset(String repositoryInfo) throws Exception {
		// Deletes the whole SDK, installed files and .info included, before StandIn.sdk lays it
		// out again.
		PathUtil.remove(sdk);
		StandIn.sdk(SDK, repositoryInfo);
		Config.getInstance().init();
		RepositoryManager.getInstance().init();
		// Packages are reloaded before components because components are rebuilt from the package
		// data, so their states match the empty SDK.
		PackageManager.getInstance().init(true);
		ComponentManager.getInstance().init();
	}

	@Before
	public void fresh() throws Exception {
		reset(StandIn.repositoryInfo("stable"));
	}

	/**
	 * Submits one process per component, the target last, as ProgressTabView does; the first
	 * component's monitor cancels on a message containing cancelOn.
	 */
	private static List<RecordingMonitor> submit(boolean install, String cancelOn, String... names) {
		ArrayList<ICommonProgressMonitor> group = new ArrayList<ICommonProgressMonitor>();
		List<RecordingMonitor> monitors = new ArrayList<RecordingMonitor>();
		List<Thread> processes = new ArrayList<Thread>();
		for (String name : names) {
			Component comp = ComponentManager.getInstance().getComponentByName(name);
			// The state is set before the process is created: UNINSTALLING for removal, UPDATING
			// when the component currently offers UPDATE, otherwise INSTALLING.
			comp.setInstallState(!install ? InstallState.UNINSTALLING
					: comp.getInstallState() == InstallState.UPDATE ? InstallState.UPDATING : InstallState.INSTALLING);
			// Only the first monitor gets cancelOn; every other monitor gets null and never
			// cancels on its own.
			RecordingMonitor monitor = new RecordingMonitor(comp, monitors.isEmpty() ? cancelOn : null);
			monitors.add(monitor);
			group.add(monitor);
			processes.add(install ? InstallController.createInstallProcess(comp, monitor)
					: InstallController.createUninstallProcess(comp, monitor));
		}
		// The group is set only once all monitors exist, so each one sees the whole group;
		// cancelledInstallStopsAndCleansUp relies on this.
		for (RecordingMonitor monitor : monitors) {
			monitor.setMonitorGroup(group);
		}
		// Submitted in argument order after every process exists, so the queue order follows the
		// arguments and the target comes last.
		for (Thread process : processes) {
			if (install) {
				InstallController.getInstance().submitInstallProcess((InstallProcess) process);
			} else {
				InstallController.getInstance().submitUninstallProcess((UninstallProcess) process);
			}
		}
		return monitors;
	}

	/** Runs the processes of the components to their end; all must succeed. */
	private static void run(boolean install, String... names) throws Exception {
		// Monitors are awaited in submission order; a non-null result fails the test and prints
		// that monitor's messages.
		for (RecordingMonitor m : submit(install, null, names)) {
			assertNull(m.messages.toString(), m.awaitDone());
		}
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(sdk, path).toPath()), "UTF-8");
	}

	private static InstallState state(String name) {
		return ComponentManager.getInstance().getComponentByName(name).getInstallState();
	}

	private static PackageManager pm() {
		return PackageManager.getInstance();
	}

	@Test
	public void installsMetaPackageWithItsPackages() throws Exception {
		assertTrue("built-in scripts written", new File(InstallController.getInstance().getTSudoPath()).canExecute());
		assertEquals(InstallState.INSTALL, state("mobile-4.0-native-cli"));
		// Only the meta component is submitted; its packages common-tools and native-cli come with
		// it, which makes 3 installed packages.
		RecordingMonitor m = submit(true, null, "mobile-4.0-native-cli").get(0);
		assertNull(m.messages.toString(), m.awaitDone());

		assertTrue(new File(sdk, "tools/common-tools/bin/ctool").canExecute());
		assertEquals("1.1.0\n", read("tools/native-cli/VERSION"));
		assertTrue(m.indexOf("common-tools 1.1.0: install script ran") > 0);
		assertTrue(read(".info/common-tools/common-tools.list").contains("tools/common-tools/bin/ctool\n"));
		assertTrue(new File(sdk, ".info/common-tools/remove.sh").isFile());
		// The meta package installs no files, so its file list is empty.
		assertEquals("", read(".info/mobile-4.0-native-cli/mobile-4.0-native-cli.list"));
		assertTrue(read(".info/installedpackage.list").contains("Package: mobile-4.0-native-cli\n"));
		assertEquals(3, pm().getInstalledPackages().size());
		// After installing, the component offers UNINSTALL where it offered INSTALL before.
		assertEquals(InstallState.UNINSTALL, state("mobile-4.0-native-cli"));
		assertFalse(new File(sdk, "temp").exists());
		assertFalse(InstallController.getInstance().existsWorkingProcesses());
		// each package after what it depends on
		assertTrue(m.indexOf("[common-tools] Moving the files") < m.indexOf("[native-cli] Moving the files"));
		assertTrue(m.indexOf("[native-cli] Moving the files") < m.indexOf("[mobile-4.0-native-cli] Moving the files"));
	}

	@Test
	public void updateReplacesOlderVersion() throws Exception {
		// Auto-Update false with Target-Snapshot pins the older stable snapshot, where native-cli
		// is 1.0.0.
		reset(StandIn.repositoryInfo("stable").replace("Auto-Update: true", "Auto-Update: false\nTarget-Snapshot: snapshots/stable_2024-01-10"));
		run(true, "mobile-4.0-native-cli");
		assertEquals("1.0.0\n", read("tools/native-cli/VERSION"));

		// back to the newest snapshot
		Config.getInstance().getConfigFile().setAutoUpdate(true);
		pm().init(true);
		ComponentManager.getInstance().init();
		assertEquals(InstallState.UPDATE, state("mobile-4.0-native-cli"));
		RecordingMonitor m = submit(true, null, "mobile-4.0-native-cli").get(0);
		assertNull(m.messages.toString(), m.awaitDone());
		assertEquals("1.1.0\n", read("tools/native-cli/VERSION"));
		assertTrue(m.indexOf("common-tools 1.0.0: remove script ran") > 0);
		// The old common-tools' remove script runs before the new version's install script.
		assertTrue(m.indexOf("common-tools 1.0.0: remove script ran") < m.indexOf("common-tools 1.1.0: install script ran"));
		assertEquals("1.1.0", pm().getInstalledPackageByName("common-tools").getVersion().toString());
		assertEquals(InstallState.UNINSTALL, state("mobile-4.0-native-cli"));
		assertEquals("snapshots/stable_2024-03-05", Config.getInstance().getInstalledSnapshot());
	}

	@Test
	public void groupInstallsInQueueOrderAndUninstallKeepsWhatOthersNeed() throws Exception {
		// ALL collects messages from every monitor, so it is cleared to drop those of earlier
		// tests.
		RecordingMonitor.ALL.clear();
		run(true, "mobile-4.0-native-cli", "mobile-4.0-emulator", "mobile-4.0");
		// one component after the other, in the order they were submitted
		int cli = RecordingMonitor.indexOf(RecordingMonitor.ALL, "[mobile-4.0-native-cli] Updating the package's state");
		int emulator = RecordingMonitor.indexOf(RecordingMonitor.ALL, "mobile-4.0-emulator: Start to install the target");
		assertTrue(cli >= 0 && cli < emulator);
		assertTrue(emulator < RecordingMonitor.indexOf(RecordingMonitor.ALL, "mobile-4.0: Start to install the target"));
		assertEquals(InstallState.UNINSTALL, state("mobile-4.0"));

		// emulator-core still needs common-tools
		RecordingMonitor m = submit(false, null, "mobile-4.0-native-cli").get(0);
		assertNull(m.messages.toString(), m.awaitDone());
		assertFalse(new File(sdk, "tools/native-cli").exists());
		assertTrue(new File(sdk, "tools/common-tools").exists());
		assertEquals("no remove script to run", -1, m.indexOf("Executing the remove-script"));
		assertEquals(InstallState.INSTALL, state("mobile-4.0-native-cli"));

		// With no installed component left that needs common-tools, removing these two also
		// removes common-tools and runs its remove script, leaving only what StandIn.sdk created.
		List<RecordingMonitor> ms = submit(false, null, "mobile-4.0-emulator", "mobile-4.0");
		assertNull(ms.get(0).awaitDone());
		assertNull(ms.get(1).awaitDone());
		assertTrue(ms.get(0).indexOf("common-tools 1.1.0: remove script ran") > 0);
		assertEquals(-1, ms.get(0).indexOf("install-script"));
		assertEquals("[package-manager, sdk.info, .info]", Arrays.toString(sdk.list()));
		assertFalse(new File(sdk, ".info/common-tools/common-tools.list").exists());
		assertTrue(pm().getInstalledPackages().isEmpty());
		assertEquals(InstallState.INSTALL, state("mobile-4.0"));
	}

	@Test
	public void cancelledInstallStopsAndCleansUp() throws Exception {
		// cancelling a member of the group cancels the members that need it
		List<RecordingMonitor> ms = submit(true, "Waiting for finishing the downloads", "mobile-4.0-native-cli", "mobile-4.0-emulator", "mobile-4.0");
		assertEquals(ErrorCode.INSTALLATION_CANCELED_BY_USER, ms.get(0).awaitDone());
		assertEquals(ErrorCode.INSTALLATION_CANCELED_BY_FAILURE, ms.get(1).awaitDone());
		assertEquals(ErrorCode.INSTALLATION_CANCELED_BY_FAILURE, ms.get(2).awaitDone());
		assertTrue(ms.get(0).indexOf("[common-tools] Requesting to cancel downloading") > 0);
		assertFalse(new File(sdk, "tools").exists());
		assertTrue(pm().getInstalledPackages().isEmpty());
		assertEquals(InstallState.INSTALL, state("mobile-4.0"));
		assertFalse(InstallController.getInstance().existsWorkingProcesses());

		// the downloads are let go: installing again works
		run(true, "mobile-4.0-native-cli");
		assertEquals(3, pm().getInstalledPackages().size());
	}

	@Test
	public void queueLetsTheFirstGoAndCancelledOnesLeave() throws Exception {
		// The queue is tested without processes: the order of keys added decides who may go first.
		InstallProcessQueue queue = new InstallProcessQueue();
		RecordingMonitor a = new RecordingMonitor(null, null), b = new RecordingMonitor(null, null), c = new RecordingMonitor(null, null);
		queue.addProcessQueue("a", a);
		queue.addProcessQueue("b", b);
		queue.addProcessQueue("c", c);
		// c waits on a thread of its own because its wait blocks while a is ahead of it.
		Thread waitingC = new Thread(() -> queue.waitForProcessQueue("c", c));
		waitingC.start();
		b.setCanceled(true);
		// b is cancelled, so its wait returns at once even though a is ahead, and removing b makes
		// a the first.
		queue.waitForProcessQueue("b", b);
		queue.removeProcessQueue(b);
		assertEquals("a", queue.getProcessKeyByMonitor(a));
		waitingC.join(500);
		assertTrue("c waits for a", waitingC.isAlive());
		// a is first, so its wait returns; removing a then releases c within the 5 seconds
		// allowed.
		queue.waitForProcessQueue("a", a);
		queue.removeProcessQueue(a);
		waitingC.join(5000);
		assertFalse(waitingC.isAlive());
		queue.removeProcessQueue(c);
		assertEquals(0, queue.getProcessCount());
	}

	@Test
	public void failingInstallScriptIsReportedAfterConflictsAreRemoved() throws Exception {
		// The develop distribution has mobile-4.0-sample, whose sample-tool conflicts with
		// native-cli.
		reset(StandIn.repositoryInfo("develop"));
		run(true, "mobile-4.0-native-cli");
		// sample-tool conflicts with native-cli, and its install script fails
		RecordingMonitor m = submit(true, null, "mobile-4.0-sample").get(0);
		assertEquals(ErrorCode.FAILED_TO_INSTALL, m.awaitDone());
		// The returned code is the general FAILED_TO_INSTALL; the install script's failure is in
		// the cause.
		assertEquals(ErrorCode.INSTALL_SCRIPT_ERROR, ((UMException) m.getError().getCause()).getErrorCode());
		assertTrue(m.indexOf("sample-tool 1.0.0: install script failed") > 0);
		// The conflicting native-cli is removed before sample-tool's files are moved, and it is
		// not back after the failure, so neither package remains installed.
		int conflictRemoved = m.indexOf("[native-cli] Updating the package's state to 'Removed'");
		assertTrue(conflictRemoved > 0 && conflictRemoved < m.indexOf("[sample-tool] Moving the files"));
		assertNull(pm().getInstalledPackageByName("native-cli"));
		assertNull(pm().getInstalledPackageByName("sample-tool"));
		assertEquals(InstallState.INSTALL, state("mobile-4.0-sample"));
		assertFalse(InstallController.getInstance().existsWorkingProcesses());
	}

	@Test
	public void installDropsMetaPackageTheRepositoryNoLongerHas() throws Exception {
		// The installed list names the meta package tv-3.0, which the repository no longer has;
		// installing another component drops it from the list and deletes its file list.
		StandIn.write(new File(sdk, ".info/installedpackage.list"), "Package: tv-3.0\nVersion: 1.0.0\nInstall-dependency: tv-3.0-samples\n\n");
		StandIn.write(new File(sdk, ".info/tv-3.0/tv-3.0.list"), "");
		pm().init(true);
		ComponentManager.getInstance().init();
		run(true, "mobile-4.0-native-cli");
		assertNull(pm().getInstalledPackageByName("tv-3.0"));
		assertFalse(new File(sdk, ".info/tv-3.0/tv-3.0.list").exists());
		assertFalse(InstallController.getInstance().existsWorkingProcesses());
	}

	@Test
	public void uninstallAllRemovesTheSdkOnly() throws Exception {
		// "rm -rf <SDK>/tools" split at the blank would remove this
		File sibling = new File(SDK.getParentFile(), "sdk/keep");
		// Written to target/install-flow/sdk/keep, beside the "sdk home" folder.
		StandIn.write(sibling, "");
		run(true, "mobile-4.0-native-cli");
		// An empty result from uninstallAll means it succeeded.
		assertTrue(InstallController.getInstance().uninstallAll(new NullProgressMonitor(), true).isEmpty());
		assertFalse(new File(sdk, "tools").exists());
		assertTrue(sibling.exists());
	}

	@Test(timeout = 30000)
	public void uninstallAllEndsWithPackagesThatNeedEachOther() throws Exception {
		// a and b each need the other; the 30 second timeout fails the test if that keeps
		// uninstallAll from ending, and on success the installed list file is gone.
		StandIn.write(new File(sdk, ".info/installedpackage.list"), "Package: a\nVersion: 1.0.0\nInstall-dependency: b\n\n"
				+ "Package: b\nVersion: 1.0.0\nInstall-dependency: a\n\n");
		pm().init(true);
		assertTrue(InstallController.getInstance().uninstallAll(new NullProgressMonitor(), true).isEmpty());
		assertFalse(new File(sdk, ".info/installedpackage.list").exists());
	}
}
