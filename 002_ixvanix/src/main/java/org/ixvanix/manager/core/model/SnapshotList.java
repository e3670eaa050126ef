package org.ixvanix.manager.core.model;

import java.util.ArrayList;

/**
 * The snapshots of one distribution.
 */
public class SnapshotList extends ArrayList<Snapshot> {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns null when no snapshot has the name.
	 */
	public Snapshot getSnapshotByName(String name) {
		for (Snapshot snapshot : this) {
			if (snapshot.getName().equals(name)) {
				return snapshot;
			}
		}
		return null;
	}

	/**
	 * Returns null when no snapshot has the path.
	 */
	public Snapshot getSnapshotByPath(String path) {
		for (Snapshot snapshot : this) {
			if (snapshot.getPath().equals(path)) {
				return snapshot;
			}
		}
		return null;
	}
}
