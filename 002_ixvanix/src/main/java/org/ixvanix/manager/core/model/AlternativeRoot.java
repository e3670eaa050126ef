package org.ixvanix.manager.core.model;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of a distribution's alternative_info.xml: an "alternatives" element holding one
 * "alternative" element with name, repository and distribution per server.
 */
@XmlRootElement(name = "alternatives")
@XmlAccessorType(XmlAccessType.FIELD)
public class AlternativeRoot {

	@XmlElement(name = "alternative")
	private ArrayList<AlternativeInformation> alternatives = new ArrayList<AlternativeInformation>();

	public ArrayList<AlternativeInformation> getAlternatives() {
		return alternatives;
	}
}
