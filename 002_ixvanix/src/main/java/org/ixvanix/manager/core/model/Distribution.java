/*
 * Turns the parsed properties of one distribution.info section into a name and ID, kept together
 * with the repository base URL the section was read from; keys other than Name and ID are ignored.
 */
package org.ixvanix.manager.core.model;

import java.util.ArrayList;

/**
 * One section of a repository's distribution.info, for example "Name: unstable" and
 * "ID: 1a2b3c".
 */
public class Distribution {

	private static final String FIELD_NAME = "Name";
	private static final String FIELD_ID = "ID";

	private String repoBaseURL;
	private String name = "";
	private String id = "";

	public Distribution(String repoBaseURL, ArrayList<Property> properties) {
		this.repoBaseURL = repoBaseURL;
		for (Property property : properties) {
			// A repeated Name or ID key overwrites the earlier value, so the last one in the
			// section wins; a missing key leaves "".
			if (FIELD_NAME.equals(property.getName())) {
				name = property.getValue();
			} else if (FIELD_ID.equals(property.getName())) {
				id = property.getValue();
			}
		}
	}

	public String getRepoBaseURL() {
		return repoBaseURL;
	}

	public String getName() {
		return name;
	}

	public String getID() {
		return id;
	}
}
