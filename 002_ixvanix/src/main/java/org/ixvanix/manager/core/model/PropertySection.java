package org.ixvanix.manager.core.model;

import java.util.ArrayList;

/**
 * The properties of one section, in file order. Sections are separated by a blank line.
 */
public class PropertySection {

	private ArrayList<Property> properties = new ArrayList<Property>();

	/**
	 * Returns the live list; callers keep and change it by reference.
	 */
	public ArrayList<Property> getProperties() {
		return properties;
	}
}
