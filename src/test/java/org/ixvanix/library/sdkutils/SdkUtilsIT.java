/*
 * Runs sdk-utils.jar as a separate java process against a test SDK that stubs/make-test-sdk.sh
 * lays out once for the class, and checks the exit code and the combined output of each command.
 * makeTestSdk sets up the temporary home and the SDK, then finds the package-info cache directory
 * under that home. run starts any command with HOME pointed at the temporary home; sdkUtils adds
 * the jar invocation and folds the exit code into the first line of the result; names pulls the
 * package-name column out of a show-packages table. The tests that read repository.info write it
 * themselves first, and the last test runs the CommonString generator from the compiled classes
 * and compares the constants it writes with the checked-in file.
 */
package org.ixvanix.library.sdkutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the built sdk-utils.jar from a test SDK laid out by stubs/make-test-sdk.sh, with a
 * temporary home, and the CommonString generator from the built classes.
 */
public class SdkUtilsIT {
    @ClassRule
    public static final TemporaryFolder TMP = new TemporaryFolder();
    /**
     * The launcher of the JVM running the tests, so the jar and the generator run on that same
     * Java.
     */
    private static final String JAVA = System.getProperty("java.home") + "/bin/java";
    /**
     * Both the HOME variable and -Duser.home point here, so the jar's settings and its
     * package-info cache sit under the temporary folder.
     */
    private static File home;
    /**
     * Not created with newFolder: the script gets this path and builds the directory itself, and
     * showSdkPath expects exactly this path back.
     */
    private static File sdk;
    /**
     * The directory holding the all_packageinfo_*.json files that createCache and cacheChoice add
     * to.
     */
    private static File cache;

    @BeforeClass
    public static void makeTestSdk() throws Exception {
        // home must be set before the first run call, because run reads home.getPath() for every
        // process it starts.
        home = TMP.newFolder("home");
        sdk = new File(TMP.getRoot(), "sdk");
        // A null directory makes ProcessBuilder use the current working directory, so the script
        // path resolves against the project directory.
        String[] made = run(null, "bash", "stubs/make-test-sdk.sh", sdk.getPath());
        // assertEquals(message, expected, actual): the exit code must be "0", and the script's
        // whole output serves as the failure message.
        assertEquals(made[0], "0", made[1]);
        // Takes the first entry listFiles returns in the cache directory that the script's run
        // left under the temporary home.
        cache = new File(home, ".package-manager/sdk-utils-cache").listFiles()[0];
    }

    /** Everything the process printed, and its exit code. */
    private static String[] run(File dir, String... command) throws Exception {
        // Merging stderr into stdout lets one read capture everything in order, and leaves no
        // second pipe unread that could fill and stall the process.
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
        builder.environment().put("HOME", home.getPath());
        Process process = builder.start();
        // readAllBytes blocks until the output stream is closed, so the output is read in full
        // before waitFor collects the exit code.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Index 0 holds the output and index 1 holds the exit code as text.
        return new String[] { out, String.valueOf(process.waitFor()) };
    }

    /** The exit code of sdk-utils.jar, a new line, then everything it printed. */
    private static String sdkUtils(String... args) throws Exception {
        // user.home is passed as well as HOME because the JVM takes user.home from its own lookup,
        // not from the HOME variable.
        List<String> command = new ArrayList<>(Arrays.asList(JAVA, "-Duser.home=" + home, "-jar",
                new File(sdk, "library/sdk-utils.jar").getPath()));
        command.addAll(Arrays.asList(args));
        String[] result = run(null, command.toArray(new String[0]));
        // For example, exit code 0 with the output "9.0.0\n" gives "0\n9.0.0\n", so a test can
        // check code and output in one assertEquals.
        return result[1] + "\n" + result[0];
    }

    /** The package names show-packages lists. */
    private static List<String> names(String... args) throws Exception {
        String[] lines = sdkUtils(args).split("\n");
        assertTrue(lines[0] + lines[1], lines[0].equals("0") && lines[1].startsWith("Status  Package Name"));
        List<String> names = new ArrayList<>();
        // Starting at index 2 skips the code and the header. Each row is split on runs of spaces,
        // and column 1 is the name: "update  mobile-4.0-native-cli  1.0.1  Native CLI for mobile
        // 4.0" splits into update, mobile-4.0-native-cli, 1.0.1 and so on. Spaces inside the label
        // only add columns after the name. A table with no rows gives an empty list.
        for (int i = 2; i < lines.length; i++) {
            names.add(lines[i].split(" +")[1]);
        }
        return names;
    }

    private static void write(File file, String text) throws IOException {
        // Creates the file or overwrites it completely; its parent directory must already exist.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void help() throws Exception {
        String all = sdkUtils("--help");
        // The general help lists every public command with its options but leaves out
        // create-cache; help for one command shows only that command.
        assertTrue(all, all.startsWith("0\nUsage: sdk-utils <command> [<options>]\n  show-sdk-path "));
        assertTrue(all.contains("\n    --pkg-type <type>        type of package (all/meta-pkg/real-pkg)\n"));
        assertFalse(all.contains("create-cache"));
        String one = sdkUtils("--help", "show-packages");
        assertTrue(one, one.startsWith("0\n  show-packages ") && one.contains("--ext-type"));
        assertFalse(one.contains("show-sdk-path"));
    }

    @Test
    public void showSdkPath() throws Exception {
        assertEquals("0\n" + sdk + "\n", sdkUtils("show-sdk-path"));
    }

    @Test
    public void showSdkDataPath() throws Exception {
        // The data path is the SDK path with "-data" appended.
        assertEquals("0\n" + sdk + "-data\n", sdkUtils("show-sdkdata-path"));
    }

    @Test
    public void showSdkVersion() throws Exception {
        assertEquals("0\n9.0.0\n", sdkUtils("show-sdk-version"));
    }

    @Test
    public void version() throws Exception {
        assertEquals("0\nSDK-Utils (0.2.12)\n", sdkUtils("version"));
    }

    @Test
    public void showAutoUpdate() throws Exception {
        // A missing Auto-Update line and the value "null" both read as true; only an explicit
        // false reads as false. Each write replaces the whole file.
        File info = new File(sdk, ".info/repository.info");
        write(info, "Repository: http://127.0.0.1:8000\n\n");
        assertEquals("0\ntrue\n", sdkUtils("show-autoupdate"));
        write(info, "Repository: http://127.0.0.1:8000\nAuto-Update: null\n\n");
        assertEquals("0\ntrue\n", sdkUtils("show-autoupdate"));
        write(info, "Repository: http://127.0.0.1:8000\nAuto-Update: false\n\n");
        assertEquals("0\nfalse\n", sdkUtils("show-autoupdate"));
    }

    @Test
    public void setAutoUpdate() throws Exception {
        File info = new File(sdk, ".info/repository.info");
        write(info, "Repository: http://127.0.0.1:8000\nDistribution: develop\n\n");
        // The new key is added after the existing ones and the closing blank line is kept.
        assertEquals("0\nSuccess to set autoupdate(false).\n", sdkUtils("set-autoupdate", "--value", "false"));
        assertEquals("Repository: http://127.0.0.1:8000\nDistribution: develop\nAuto-Update: false\n\n",
                Files.readString(info.toPath()));
        // The value is accepted without regard to case and echoed as typed.
        assertEquals("0\nSuccess to set autoupdate(TRUE).\n", sdkUtils("set-autoupdate", "--value", "TRUE"));
        assertEquals("0\ntrue\n", sdkUtils("show-autoupdate"));
        // An unrecognised value exits with 4, and the file keeps the value from the TRUE call
        // before it.
        assertEquals("4\nError: Fail to get argument. Please check argument(e.g. true or false).\n",
                sdkUtils("set-autoupdate", "--value", "yes"));
        assertEquals("Repository: http://127.0.0.1:8000\nDistribution: develop\nAuto-Update: true\n\n",
                Files.readString(info.toPath()));
    }

    @Test
    public void showToolPath() throws Exception {
        // An installed tool prints its path under the SDK; a known tool that is not installed
        // exits with 4.
        assertEquals("0\n" + sdk + "/tools/device-manager/device-manager\n",
                sdkUtils("show-tool-path", "--tool", "device-manager"));
        assertEquals("4\nError: This notification-popup is not installed.\n",
                sdkUtils("show-tool-path", "--tool", "notification-popup"));
    }

    @Test
    public void execute() throws Exception {
        // The command prints without a trailing newline and returns before the tool has started,
        // so the marker file is polled up to 100 times at 100 ms, about 10 seconds.
        assertEquals("0\nRun the emulator-manager.", sdkUtils("execute", "--tool", "emulator-manager"));
        File started = new File(sdk, "tools/emulator/bin/emulator-manager.started");
        for (int i = 0; i < 100 && !started.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(started.exists());
        assertEquals("4\nError: This dynamic-analyzer is not installed.\n",
                sdkUtils("execute", "--tool", "dynamic-analyzer"));
        // A tool that is known but absent and a name that is unknown fail with different messages.
        assertEquals("4\nError: No matching sdk tool found\n", sdkUtils("execute", "--tool", "editor"));
    }

    @Test
    public void showPackage() throws Exception {
        String out = sdkUtils("show-package", "--pkg-name", "mobile-4.0-native-cli", "--cache");
        // Only the start of the output is fixed; further fields may follow.
        assertTrue(out, out.startsWith("0\nPackage : mobile-4.0-native-cli\nLabel : Native CLI for mobile 4.0\n"
                + "Version : 1.0.1\nStatus : update\nMeta-Package : true\nProfile : MOBILE\n"
                + "Platform-Version : 4.0\nType : NATIVE_CLI\nExtension : NONE\n"));
        // The name must match a whole package name; "mobile" does not match mobile-4.0-native-cli.
        assertEquals("4\nError: No matching package found(mobile)\n",
                sdkUtils("show-package", "--pkg-name", "mobile", "--cache"));
    }

    @Test
    public void showPackages() throws Exception {
        // All packages in the cache, in name order.
        assertEquals(Arrays.asList("4.0-web-cli", "base-ide-product", "certificate-manager-product",
                "device-manager-product", "dynamic-analyzer-product", "emulator-manager", "mobile-4.0-emulator-image",
                "mobile-4.0-native-cli", "sdk-utils", "tv-samples", "wearable-5.5-web-ide"),
                names("show-packages", "--cache"));
        assertEquals(Arrays.asList("mobile-4.0-emulator-image", "mobile-4.0-native-cli"),
                names("show-packages", "--profile", "mobile", "--cache"));
        // Filtering by version also keeps 4.0-web-cli (profile COMMON) and tv-samples (profile
        // TV), because both have platform version 4.0.
        assertEquals(Arrays.asList("4.0-web-cli", "mobile-4.0-emulator-image", "mobile-4.0-native-cli", "tv-samples"),
                names("show-packages", "--version", "4.0", "--cache"));
        assertEquals(Arrays.asList("tv-samples"), names("show-packages", "--ext-type", "tv-extension", "--cache"));
        assertEquals(Arrays.asList("emulator-manager", "mobile-4.0-emulator-image", "sdk-utils"),
                names("show-packages", "--pkg-type", "real-pkg", "--cache"));
        assertEquals(Arrays.asList("base-ide-product", "certificate-manager-product", "device-manager-product",
                "emulator-manager", "mobile-4.0-native-cli", "sdk-utils"),
                names("show-packages", "--install-only", "--cache"));
        // Filters combine: mobile profile, meta packages and installed only leave one row. The
        // whole table is compared, column widths included.
        assertEquals("0\nStatus  Package Name                                  Version    Label\n"
                + "update  mobile-4.0-native-cli                         1.0.1      Native CLI for mobile 4.0\n",
                sdkUtils("show-packages", "--profile", "mobile", "--pkg-type", "meta-pkg", "--install-only", "--cache"));
    }

    @Test
    public void createCache() throws Exception {
        // A first create-cache succeeds and prints nothing.
        assertEquals("0\n", sdkUtils("create-cache"));
        File newest = new File(cache, "all_packageinfo_99991231-235959999.json");
        // Adds an extra cache file whose name makes it the one chosen as newest, after which
        // create-cache exits with 4.
        write(newest, "{\"sdkPackages\":{}}");
        try {
            assertEquals("4\nError: Fail to create cache-file.\n", sdkUtils("create-cache"));
        } finally {
            // Deleted even when the assertion fails, so later tests in this class do not read its
            // empty sdkPackages.
            newest.delete();
        }
    }

    @Test
    public void parserErrors() throws Exception {
        // With no command at all, the missing command shows as "null", followed by the usage.
        // Every parser error exits with 4 and then prints the help of the command it concerns.
        assertTrue(sdkUtils().startsWith("4\nnull : Command not found\nUsage: sdk-utils"));
        assertTrue(sdkUtils("show-package", "--pkg", "x").startsWith(
                "4\n--pkg is not valid option for action\n  show-package           Show the package information\n"));
        assertTrue(sdkUtils("show-package", "--pkg-name").startsWith("4\nMissing argument for --pkg-name\n  show-package "));
        // Giving only --cache is not enough: show-package needs --pkg-name.
        assertTrue(sdkUtils("show-package", "--cache").startsWith("4\n--pkg-name must be defined for action\n"));
    }

    @Test
    public void packageNameParsing() throws Exception {
        // <version>-<type>, and an extension package classified by its ext fields
        assertTrue(sdkUtils("show-package", "--pkg-name", "4.0-web-cli", "--cache").contains(
                "Profile : COMMON\nPlatform-Version : 4.0\nType : WEB_CLI\nExtension : NONE\n"));
        // The profile TV and extension STV come from the package's ext fields, not from its name,
        // and the type is NATIVE_IDE.
        assertTrue(sdkUtils("show-package", "--pkg-name", "tv-samples", "--cache").contains(
                "Profile : TV\nPlatform-Version : 4.0\nType : NATIVE_IDE\nExtension : STV\n"));
    }

    @Test
    public void cacheChoice() throws Exception {
        // the newest all_packageinfo_<8 digits>-<9 digits>.json is read; other names are not
        write(new File(cache, "all_packageinfo_20000101-000000000.json"),
                "{\"sdkPackages\":{\"sdk-utils\":{\"name\":\"sdk-utils\",\"version\":\"0.0.1\"}}}");
        // After the dash this name has 8 digits, not 9, so the pattern rejects it despite its
        // larger number. The first file's name sorts before the cache file already there, so the
        // show-package call still reads version 0.2.12 from that file.
        write(new File(cache, "all_packageinfo_99999999-99999999.json"),
                "{\"sdkPackages\":{\"sdk-utils\":{\"name\":\"sdk-utils\",\"version\":\"9.9.9\"}}}");
        assertTrue(sdkUtils("show-package", "--pkg-name", "sdk-utils", "--cache").contains("\nVersion : 0.2.12\n"));
    }

    @Test
    public void csv2StringFileRegeneratesCommonString() throws Exception {
        // Relative to the working directory. The generator runs with root as its working
        // directory, so it reads the copied CSV and writes CommonString.java into copy instead of
        // into the source tree.
        String path = "001_ixvanix/src/main/java/org/ixvanix/library/sdkutils/util/commonstring/";
        File root = TMP.newFolder("generator");
        File copy = new File(root, path);
        copy.mkdirs();
        Files.copy(new File(path, "CommonString.csv").toPath(), new File(copy, "CommonString.csv").toPath());
        // The class path is made absolute because the generator's working directory is root, not
        // the project directory.
        assertEquals("0", run(root, JAVA, "-cp", new File("target/classes").getAbsolutePath(),
                "org.ixvanix.library.sdkutils.util.commonstring.CSV2StringFile")[1]);
        List<String> today = constants(new File(path, "CommonString.java"));
        // If the pattern matched nothing, both lists would be empty and equal; requiring more than
        // 60 constants rules that out.
        assertTrue(today.size() > 60);
        assertEquals(today, constants(new File(copy, "CommonString.java")));
    }

    /** Every "NAME = "value"" declared in a CommonString.java, in order. */
    private static List<String> constants(File file) throws IOException {
        // Group 1 is the constant's name and group 2 its quoted value, so `public static final
        // String OK = "Ok";` gives `OK = "Ok"`. Spacing and surrounding comments in the two files
        // do not affect the comparison.
        Matcher matcher = Pattern.compile("public static final String\\s+(\\w+)\\s*=\\s*(\"[^\"]*\")")
                .matcher(Files.readString(file.toPath()));
        List<String> constants = new ArrayList<>();
        while (matcher.find()) {
            constants.add(matcher.group(1) + " = " + matcher.group(2));
        }
        return constants;
    }
}
