/*
 * Runs the command-line jars of freshly built test SDKs as separate JVM processes and checks their
 * exit codes, their printed output and the cache files they leave under a temporary home. Each
 * test builds its own SDK through sdk and runs one jar through run, which puts the exit code
 * before the standard output. The results are read back with printedCache, statuses and caches.
 * The server URL and home folder are set once in serve and shared by all tests, so every SDK and
 * every cache folder lives under the same temporary root.
 */
package org.ixvanix.manager.svc.sdkutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.lang.ProcessBuilder.Redirect;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.ixvanix.library.sdkutils.api.impl.SDKPackage;
import org.ixvanix.library.sdkutils.api.impl.SDKPackageMap;
import org.ixvanix.manager.StandIn;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.gson.Gson;

/**
 * Runs the built PackageManagerV2-cli.jar and sdk-utils.jar from test SDKs laid out by
 * stubs/make-test-sdk.sh against the stand-in package server, with a temporary home. The SDKs
 * have mobile-4.0-native-cli 2.0.0, native-cli 1.1.0 and sdk-utils 1.0.0 of the develop distribution installed,
 * and common-tools 1.1.0, which develop has as 2.0.0.
 */
public class PackageManagerCLIIT {
	/**
	 * The rule deletes the folder after the class, so each run starts with an empty home and no
	 * SDK folders.
	 */
	@ClassRule
	public static final TemporaryFolder TMP = new TemporaryFolder();
	/**
	 * The jars run on the same Java as the tests.
	 */
	private static final String JAVA = System.getProperty("java.home") + "/bin/java";
	private static String url;
	private static File home;

	@BeforeClass
	public static void serve() throws Exception {
		url = StandIn.serverUrl();
		home = TMP.newFolder("home");
	}

	/**
	 * Runs the script with the server URL to lay out a new SDK under the temporary root. A
	 * non-zero exit of the script fails the test before any jar runs.
	 */
	private static File sdk(String name) throws Exception {
		File sdk = new File(TMP.getRoot(), name);
		Process process = new ProcessBuilder("bash", "stubs/make-test-sdk.sh", sdk.getPath(), url).inheritIO().start();
		assertEquals(0, process.waitFor());
		return sdk;
	}

	/** The exit code, a new line, then the standard output of a jar of the SDK. */
	private static String run(File sdk, String jar, String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(JAVA, "-jar", new File(sdk, jar).getPath()));
		command.addAll(Arrays.asList(args));
		// Standard error is dropped, so the returned text holds only standard output and the tests
		// can compare it exactly.
		ProcessBuilder builder = new ProcessBuilder(command).redirectError(Redirect.DISCARD);
		// also for the command line jar that sdk-utils.jar starts
		builder.environment().put("JAVA_TOOL_OPTIONS", "-Duser.home=" + home);
		Process process = builder.start();
		// The output is read to its end before waitFor, so a child that fills the pipe cannot
		// stall while the test waits on it.
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// For example, exit code 0 with output "null\n" gives "0\nnull\n", which is what
		// printsNullWithoutSdkInfo expects.
		return process.waitFor() + "\n" + out;
	}

	private static String saveCache(File sdk, String option) throws Exception {
		return run(sdk, "package-manager/PackageManagerV2-cli.jar", "-path", sdk + "/package-manager",
				"sdk-utils-save-cache", option);
	}

	private static String sdkUtils(File sdk, String... args) throws Exception {
		return run(sdk, "library/sdk-utils.jar", args);
	}

	private static File cacheDir(File sdk) throws Exception {
		// The folder is named after the MD5 of the SDK path's bytes in the platform charset.
		// BigInteger with signum 1 keeps the value positive, and %032x writes it as 32 lowercase
		// hex digits, putting back the leading zeros the number would drop.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(sdk.getPath().getBytes());
		return new File(home, ".package-manager/sdk-utils-cache/" + String.format("%032x", new BigInteger(1, md5)));
	}

	/** The cache file the command printed, after checking it printed only that path. */
	private static File printedCache(File sdk, String out) throws Exception {
		// The output must be exit code 0, then a single line whose path ends in all_packageinfo_,
		// 8 digits, a dash, 9 digits and .json. Anything else fails here, with the whole output as
		// the message.
		assertTrue(out, out.matches("0\n.*/all_packageinfo_[0-9]{8}-[0-9]{9}\\.json\n"));
		// substring(2) drops the exit code and its newline, and trim drops the final newline.
		File cache = new File(out.substring(2).trim());
		assertEquals(cacheDir(sdk), cache.getParentFile());
		assertTrue(cache.isFile());
		return cache;
	}

	/** Each package of a cache file, as SDK-Utils reads it, with its status. */
	private static Map<String, String> statuses(File cache) throws Exception {
		// A TreeMap sorts by package name, so toString gives a fixed order that the tests compare
		// as text.
		Map<String, String> statuses = new TreeMap<>();
		try (FileReader reader = new FileReader(cache, StandardCharsets.UTF_8)) {
			// Only the name and status of each package are kept. A later package with the same
			// name replaces an earlier one.
			for (SDKPackage pkg : new Gson().fromJson(reader, SDKPackageMap.class).getSdkPackages().values()) {
				statuses.put(pkg.getName(), pkg.getStatus());
			}
		}
		return statuses;
	}

	private static List<String> caches(File sdk) throws Exception {
		// Only names starting with all_packageinfo_ count, which leaves out sdk.info. Because the
		// digits have a fixed width, sorting by name puts the caches in order of those digits.
		String[] names = cacheDir(sdk).list((dir, name) -> name.startsWith("all_packageinfo_"));
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	@Test
	public void saveCacheFromRepository() throws Exception {
		File sdk = sdk("repository");
		// The repository is compared with the installed SDK. common-tools and
		// mobile-4.0-native-cli are newer on the server, native-cli matches what is installed, and
		// mobile-4.0 is not installed.
		Map<String, String> statuses = statuses(printedCache(sdk, saveCache(sdk, "--from-repository")));
		assertEquals("update", statuses.get("common-tools"));
		assertEquals("-", statuses.get("mobile-4.0"));
		assertEquals("update", statuses.get("mobile-4.0-native-cli"));
		assertEquals("inst", statuses.get("native-cli"));
		// Saving from the repository also writes sdk.info into the cache folder.
		assertTrue(new File(cacheDir(sdk), "sdk.info").isFile());
	}

	@Test
	public void saveCacheFromInstalled() throws Exception {
		File sdk = sdk("installed");
		File cache = printedCache(sdk, saveCache(sdk, "--from-installed"));
		// When built from the installed list, every package is inst and nothing from the server
		// appears.
		assertEquals("{common-tools=inst, mobile-4.0-native-cli=inst, native-cli=inst, sdk-utils=inst}", statuses(cache).toString());
	}

	@Test
	public void printsNullWithoutSdkInfo() throws Exception {
		File sdk = sdk("broken");
		// With sdk.info gone, the command still exits with 0 but prints null in place of a path.
		new File(sdk, "sdk.info").delete();
		assertEquals("0\nnull\n", saveCache(sdk, "--from-installed"));
	}

	@Test
	public void keepsTwentyCachesAndGivesTheNewest() throws Exception {
		File sdk = sdk("rules");
		cacheDir(sdk).mkdirs();
		List<String> old = new ArrayList<>();
		// Writes 25 old caches, for i from 10 to 34. Seven zeros plus two digits give the 9 digits
		// the pattern needs. The empty package map keeps each file valid JSON.
		for (int i = 10; i < 35; i++) {
			old.add("all_packageinfo_20000101-0000000" + i + ".json");
			StandIn.write(new File(cacheDir(sdk), old.get(old.size() - 1)), "{\"sdkPackages\":{}}");
		}
		File cache = printedCache(sdk, saveCache(sdk, "--from-installed"));
		// The save makes 26 caches and 20 stay, so the 6 oldest go. subList(6, 25) is the 19 old
		// caches left, and the new cache sorts after them.
		List<String> kept = new ArrayList<>(old.subList(6, 25));
		kept.add(cache.getName());
		assertEquals(kept, caches(sdk));
	}

	@Test
	public void sdkUtilsWithoutCache() throws Exception {
		File sdk = sdk("utils");
		// With no cache yet, sdk-utils makes one itself. The full list includes mobile-4.0, which
		// is not installed.
		String all = sdkUtils(sdk, "show-packages");
		assertTrue(all, all.startsWith("0\nStatus  Package Name ")
				&& all.contains("\nupdate  common-tools                                  1.1.0      Common tools\n")
				&& all.contains("\n-       mobile-4.0                                    2.0.0      Mobile 4.0\n"));
		// --install-only leaves out mobile-4.0. The columns are padded to fixed widths, so the
		// whole text is compared.
		assertEquals("0\nStatus  Package Name                                  Version    Label\n"
				+ "update  common-tools                                  1.1.0      Common tools\n"
				+ "update  mobile-4.0-native-cli                         2.0.0      Native CLI\n"
				+ "inst    native-cli                                    1.1.0      Native CLI\n"
				+ "inst    sdk-utils                                     1.0.0      SDK-Utils\n",
				sdkUtils(sdk, "show-packages", "--install-only"));
		String one = sdkUtils(sdk, "show-package", "--pkg-name", "mobile-4.0");
		assertTrue(one, one.startsWith("0\nPackage : mobile-4.0\nLabel : Mobile 4.0\nVersion : 2.0.0\nStatus : -\n"
				+ "Meta-Package : true\nProfile : MOBILE\nPlatform-Version : 4.0\n"));
		// each command had a fresh cache made from the repository
		assertEquals(3, caches(sdk).size());
	}

	@Test
	public void createCacheMakesTheInstalledCache() throws Exception {
		File sdk = sdk("create");
		// create-cache prints nothing and exits with 0. The single cache it writes has every
		// package as inst.
		assertEquals("0\n", sdkUtils(sdk, "create-cache"));
		assertEquals("{common-tools=inst, mobile-4.0-native-cli=inst, native-cli=inst, sdk-utils=inst}",
				statuses(new File(cacheDir(sdk), caches(sdk).get(0))).toString());
	}
}
