package org.ixvanix.manager.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.exception.IMShellCommandFail;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.pkg.Package;
import org.ixvanix.manager.pkg.PackageManager;

/**
 * Finds the system packages of Linux that packages to install need and that are not installed.
 */
public class PrerequisitesUtil {

	private static final Logger logger = Log.getLogger(PrerequisitesUtil.class);

	private PrerequisitesUtil() {
	}

	/**
	 * The missing prerequisites of the packages the components install, each with the names of
	 * the packages that need it, e.g. {libfoo=[native-cli]}.
	 */
	public static Map<String, List<String>> checkPrerequisities(PackageManager pkgMgr, ArrayList<Component> components) {
		Map<String, List<String>> missing = new LinkedHashMap<String, List<String>>();
		ArrayList<String> names = new ArrayList<String>();
		for (Component comp : components) {
			names.add(comp.getPackageName());
		}
		for (Package pkg : pkgMgr.getInstallablePackagesOfMetaPackageNames(names)) {
			for (String prerequisite : pkg.getPrerequisites()) {
				if (missing.containsKey(prerequisite) || !isInstalled(prerequisite)) {
					missing.computeIfAbsent(prerequisite, k -> new ArrayList<String>()).add(pkg.getPackageName());
				}
			}
		}
		return missing;
	}

	/** Asks dpkg; "libfoo*" matches any package whose name starts with "libfoo". */
	private static boolean isInstalled(String name) {
		ShellParser parser = new ShellParser();
		try {
			ShellUtil.execute(new String[] { "dpkg-query", "-W", "-f=${Status}\\n", name }, parser);
		} catch (IMShellCommandFail e) {
			logger.throwing(e);
			return false;
		}
		return parser.getOutputMessage().contains("install ok installed");
	}
}
