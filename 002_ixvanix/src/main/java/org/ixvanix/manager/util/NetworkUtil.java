package org.ixvanix.manager.util;

/**
 * URL helpers for repository addresses.
 */
public class NetworkUtil {

	private NetworkUtil() {
	}

	/**
	 * Joins the parts with single slashes; null and empty parts are skipped. For example,
	 * ("http://host/repo/", "/develop", "snapshot.info") gives "http://host/repo/develop/snapshot.info".
	 */
	public static String getURL(String... parts) {
		StringBuilder url = new StringBuilder();
		for (String part : parts) {
			if (part == null || part.trim().isEmpty()) {
				continue;
			}
			String p = trimSlashes(part.trim(), url.length() > 0);
			if (url.length() > 0) {
				url.append('/');
			}
			url.append(p);
		}
		return url.toString();
	}

	/**
	 * Trims blanks and trailing slashes, so that the same repository written two ways compares
	 * equal. Null stays null.
	 */
	public static String normalizeURL(String url) {
		if (url == null) {
			return null;
		}
		return trimSlashes(url.trim(), false);
	}

	private static String trimSlashes(String s, boolean leadingToo) {
		int begin = 0;
		int end = s.length();
		while (leadingToo && begin < end && s.charAt(begin) == '/') {
			begin++;
		}
		while (end > begin && s.charAt(end - 1) == '/') {
			end--;
		}
		return s.substring(begin, end);
	}
}
