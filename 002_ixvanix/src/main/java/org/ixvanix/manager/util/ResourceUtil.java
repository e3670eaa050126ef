package org.ixvanix.manager.util;

import java.io.Closeable;
import java.io.IOException;

public class ResourceUtil {

	private ResourceUtil() {
	}

	/**
	 * Closes the object, ignoring null and any error on closing.
	 */
	public static void closeObjectSilently(Closeable obj) {
		if (obj == null) {
			return;
		}
		try {
			obj.close();
		} catch (IOException e) {
			// nothing to do
		}
	}
}
