package org.ixvanix.manager.util;

/**
 * Checks of names the user types, e.g. of an extension repository.
 */
public class StringUtil {

	private StringUtil() {
	}

	/** True when the name holds only printable ASCII characters, e.g. "my-repo_2". */
	public static boolean isOnlyEngName(String name) {
		return name.matches("[\\x20-\\x7E]*");
	}

	public static boolean hasSpaceInName(String name) {
		return name.matches(".*\\s.*");
	}
}
