/*
 * Returns a string for the SDK's package-info cache: either the absolute path of an existing cache
 * file, or whatever the package manager CLI jar prints when run as a child Java process.
 * getSDKPackageInfoPath(false) always runs the CLI with --from-repository.
 * getSDKPackageInfoPath(true) reuses the last matching file in the cache folder, and runs the CLI
 * with --from-installed only when no such file exists. A failed run yields null.
 */
package org.ixvanix.library.sdkutils.packages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;

import org.ixvanix.library.sdkutils.service.ExecutorService;
import org.ixvanix.library.sdkutils.util.PathUtil;
import org.ixvanix.library.sdkutils.util.PlatformUtil;
import org.ixvanix.library.sdkutils.util.SDKInfoUtil;
import org.ixvanix.library.sdkutils.util.SDKToolContents;

public class PackageManagerWrapper {
    /**
     * Each constant pairs the CLI subcommand with the option passed after it. Both current
     * constants share the subcommand and differ only in the source option.
     */
    private enum CommandType {
        CREATE_CACHE_FROM_REPO("sdk-utils-save-cache", "--from-repository"),
        CREATE_CACHE_FROM_INST("sdk-utils-save-cache", "--from-installed"),
        ;

        private final String command;
        private final String option;

        private CommandType(String command, String option) {
            this.command = command;
            this.option = option;
        }

        public String getCommand() {
            return this.command;
        }

        public String getOption() {
            return this.option;
        }
    }

    private static final String SDK_UTILS_CACHE = "sdk-utils-cache";
    private static final String ALL_PKG_INFO_NAME = "all_packageinfo";

    public String getSDKPackageInfoPath(boolean getLatestCache) {
        if (!getLatestCache) {
            return getRecentPackageInfo();
        }
        return getLatesCache();
    }

    private String getLatesCache() {
        String retPath = null;
        File[] caches = getCacheFiles();
        if (caches != null && caches.length > 0) {
            // The files arrive sorted by name, so the last one has the greatest fixed-width digit
            // suffix. For example, _00000002-000000000 sorts after _00000001-999999999.
            retPath = caches[caches.length - 1].getAbsolutePath();
        } else {
            retPath = getInstalledPackageInfo();
        }
        return retPath;
    }

    private String getRecentPackageInfo() {
        return executePackageManager(CommandType.CREATE_CACHE_FROM_REPO);
    }

    private String getInstalledPackageInfo() {
        return executePackageManager(CommandType.CREATE_CACHE_FROM_INST);
    }

    private File[] getCacheFiles() {
        File[] retCaches = null;
        // The folder is the update-manager config home, joined with sdk-utils-cache and a digest
        // derived from the SDK install path.
        String cacheDirPath = PathUtil.getPath(PathUtil.getUpdateManagerConfigHome(), SDK_UTILS_CACHE, SDKInfoUtil.getDigestFromSDKInstallPath(ExecutorService.class));
        if (cacheDirPath != null && !cacheDirPath.isEmpty()) {
            File confDir = new File(cacheDirPath);
            if (confDir.exists()) {
                retCaches = confDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        // Only names made of all_packageinfo_, eight digits, a hyphen, nine digits
                        // and .json count. A missing folder or a failed listFiles leaves null.
                        return file.getName().matches(ALL_PKG_INFO_NAME + "_[0-9]{8}-[0-9]{9}.json");
                    }
                });

                if (retCaches != null && retCaches.length > 0) {
                    Arrays.sort(retCaches, new Comparator<File>() {
                        @Override
                        public int compare(File first, File second) {
                            return first.compareTo(second);
                        }
                    });
                }
            }
        }
        return retCaches;
    }

    private static String executePackageManager(CommandType cmd) {
        String sdkInstalledPath = SDKInfoUtil.findSDKInstallPath(ExecutorService.class);
        if (sdkInstalledPath != null && !sdkInstalledPath.isEmpty()) {
            String result = null;
            ProcessBuilder pb = null;
            String packageManagerPath = PathUtil.getPath(SDKToolContents.PACKAGEMANAGER_EXECUTABLE_PATH, SDKToolContents.PACKAGEMANAGER_CLI_EXECUTABLE_NAME);

            if (PlatformUtil.isWindows()) {
                // On Windows the java launch is wrapped in cmd /c; elsewhere java runs directly.
                // Either way the jar gets -path with the package manager folder, then the
                // subcommand and its option.
                pb = new ProcessBuilder("cmd", "/c", "java", "-jar", packageManagerPath, "-path", SDKToolContents.PACKAGEMANAGER_EXECUTABLE_PATH, cmd.getCommand(), cmd.getOption());
            } else {
                pb = new ProcessBuilder("java", "-jar", packageManagerPath, "-path", SDKToolContents.PACKAGEMANAGER_EXECUTABLE_PATH, cmd.getCommand(), cmd.getOption());
            }
            // Standard error goes to this JVM's own stderr, so only standard output is captured as
            // the result.
            pb.redirectError(ProcessBuilder.Redirect.INHERIT);

            try {
                if (pb != null) {
                    Process process = pb.start();
                    // Closing the child's stdin gives it end of input at once, in case it reads
                    // from it.
                    process.getOutputStream().close();
                    // Output is read fully before waiting for the process to exit.
                    String output = readReturnValue(process.getInputStream());
                    // A nonzero exit code, an IOException or an interrupt leaves result null. A
                    // literal output of null is also mapped to Java null.
                    int errCode = process.waitFor();
                    if (errCode == 0) {
                        result = output;
                        if ("null".equals(result)) {
                            result = null;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }

            return result;
        }
        return null;
    }

    private static String readReturnValue(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            // Lines are appended with no separator, so multi-line output becomes one string
            // without line breaks.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            if (br != null) {
                br.close();
            }
        }

        return sb.toString();
    }
}
