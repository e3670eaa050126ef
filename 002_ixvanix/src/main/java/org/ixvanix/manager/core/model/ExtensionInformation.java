package org.ixvanix.manager.core.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * One extension repository as kept in .info/ext-repo-info.xml. The repository type is "server"
 * for a remote URL or "file" for a local copy in the extension cache. The error of the last load
 * is kept in memory only.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ExtensionInformation {

	private String id;
	private String name;
	private String repository;
	private String repotype;
	private String lastModifiedDate;
	private boolean activateStatus;
	private String vendor;
	private String description;

	@XmlTransient
	private Exception error;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRepository() {
		return repository;
	}

	public void setRepository(String repository) {
		this.repository = repository;
	}

	public String getRepotype() {
		return repotype;
	}

	public void setRepotype(String repotype) {
		this.repotype = repotype;
	}

	public String getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public boolean getActivateStatus() {
		return activateStatus;
	}

	public void setActivateStatus(boolean activateStatus) {
		this.activateStatus = activateStatus;
	}

	/** Null when the repository gives no vendor. */
	public String getVendor() {
		return vendor;
	}

	/** Null when the repository gives no description. */
	public String getDescription() {
		return description;
	}

	public Exception getError() {
		return error;
	}

	public void setError(Exception error) {
		this.error = error;
	}
}
