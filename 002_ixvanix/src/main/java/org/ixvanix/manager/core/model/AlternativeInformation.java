package org.ixvanix.manager.core.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * One alternative package server of alternative_info.xml: a display name, the repository URL and
 * its distribution.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AlternativeInformation {

	private String name;
	private String repository;
	private String distribution;

	public String getName() {
		return name;
	}

	public String getRepository() {
		return repository;
	}

	public void setRepository(String repository) {
		this.repository = repository;
	}

	public String getDistribution() {
		return distribution;
	}
}
