package org.ixvanix.manager.core.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One section of a distribution's snapshot.info, for example "Name: 2024-01-15",
 * "Type: auto", "Path: snapshots/2024-01-15" and "Time: 20240115093000". The path is relative to
 * the distribution URL and holds the package lists. A type containing "temp" marks a temporary
 * snapshot.
 */
public class Snapshot implements Comparable<Snapshot> {

	private static final String FIELD_NAME = "Name";
	private static final String FIELD_TYPE = "Type";
	private static final String FIELD_PATH = "Path";
	private static final String FIELD_TIME = "Time";
	private static final String TIME_FORMAT = "yyyyMMddHHmmss";

	private String name = "";
	private String type = "";
	private String path = "";
	private Date time = null;

	/**
	 * A missing or unreadable time leaves getTime() null.
	 */
	public Snapshot(ArrayList<Property> properties) {
		for (Property property : properties) {
			if (FIELD_NAME.equals(property.getName())) {
				name = property.getValue();
			} else if (FIELD_TYPE.equals(property.getName())) {
				type = property.getValue();
			} else if (FIELD_PATH.equals(property.getName())) {
				path = property.getValue();
			} else if (FIELD_TIME.equals(property.getName())) {
				SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
				format.setLenient(false);
				try {
					time = format.parse(property.getValue());
				} catch (ParseException e) {
					time = null;
				}
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getPath() {
		return path;
	}

	public Date getTime() {
		return time;
	}

	/**
	 * Newest first: a later time sorts before an earlier one, and a snapshot without a time sorts
	 * after all that have one. Equal times fall back to the name, in reverse order.
	 */
	@Override
	public int compareTo(Snapshot other) {
		if (time != null && other.time != null && !time.equals(other.time)) {
			return other.time.compareTo(time);
		} else if (time != null && other.time == null) {
			return -1;
		} else if (time == null && other.time != null) {
			return 1;
		}
		return other.name.compareTo(name);
	}

	/**
	 * Snapshots are equal when their names are.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Snapshot)) {
			return false;
		}
		return name.equals(((Snapshot) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
