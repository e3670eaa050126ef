package org.ixvanix.manager.svc.sdkutils;

/**
 * The Package Manager command line that SDK-Utils runs to get a package-info cache:
 * -path <SDK>/package-manager sdk-utils-save-cache --from-repository|--from-installed
 * It prints only the path of the cache, or "null", on standard output (the log goes to the log
 * file and stderr) and exits 0.
 */
public class PackageManagerCLI {

	private static final String SAVE_CACHE = "sdk-utils-save-cache";
	private static final String FROM_REPOSITORY = "--from-repository";
	private static final String FROM_INSTALLED = "--from-installed";

	public static void main(String[] args) {
		String pkgMgrDirPath = null;
		String command = null;
		String option = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-path") && i + 1 < args.length) {
				pkgMgrDirPath = args[++i];
			} else if (command == null) {
				command = args[i];
			} else {
				option = args[i];
			}
		}

		if (pkgMgrDirPath == null || !SAVE_CACHE.equals(command)
				|| !(FROM_REPOSITORY.equals(option) || FROM_INSTALLED.equals(option))) {
			System.err.println("Usage: -path <package manager directory> " + SAVE_CACHE + " "
					+ FROM_REPOSITORY + "|" + FROM_INSTALLED);
			System.exit(1);
		}

		String savePath = null;
		if (PackageInfoJSON.init(pkgMgrDirPath)) {
			savePath = FROM_REPOSITORY.equals(option) ? PackageInfoJSON.getRecentPackageInfo()
					: PackageInfoJSON.getInstalledPackageInfo();
		}
		System.out.println(savePath);
		System.exit(0);
	}
}
