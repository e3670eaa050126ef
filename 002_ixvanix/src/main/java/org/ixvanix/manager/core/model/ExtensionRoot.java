/*
 * Holds the list of extension repositories that JAXB reads from and writes to ext-repo-info.xml.
 * getInstance lazily creates one shared, empty root under the class lock, and callers then read or
 * replace its list.
 */
package org.ixvanix.manager.core.model;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of .info/ext-repo-info.xml: an "extensions" element holding one "extension" element per
 * repository.
 */
@XmlRootElement(name = "extensions")
@XmlAccessorType(XmlAccessType.FIELD)
public class ExtensionRoot {

	/**
	 * Static, so JAXB does not bind it: FIELD access binds only non-static, non-transient fields.
	 */
	private static ExtensionRoot instance = null;

	@XmlElement(name = "extension")
	private ArrayList<ExtensionInformation> extensions = new ArrayList<ExtensionInformation>();

	private ExtensionRoot() {
	}

	public static synchronized ExtensionRoot getInstance() {
		if (instance == null) {
			instance = new ExtensionRoot();
		}
		return instance;
	}

	public ArrayList<ExtensionInformation> getExtensions() {
		return extensions;
	}

	/**
	 * Replaces the reference, so a list obtained earlier from getExtensions is no longer the
	 * root's list.
	 */
	public void setExtensions(ArrayList<ExtensionInformation> extensions) {
		this.extensions = extensions;
	}
}
