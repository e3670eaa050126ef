package org.ixvanix.manager.util;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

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

	/** The file: URL of a local path, e.g. "/tmp/repo" gives "file:/tmp/repo". */
	public static String getFileURL(String path) {
		return new File(path).toURI().toString();
	}

	/** True when a connection to host:port opens within five seconds. */
	public static boolean isAvailableURL(String host, int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), 5000);
			return true;
		} catch (IOException | IllegalArgumentException e) {
			return false;
		}
	}

	/** True when both name the same repository, e.g. "http://host/repo/" and "http://host/repo". */
	public static boolean isSameURL(String url1, String url2) {
		return url1 != null && normalizeURL(url1).equalsIgnoreCase(normalizeURL(url2));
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
