package com.torsanor.cmx.server.datalayer.jaxb.transformconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * The transformation configuration: mappings of all kinds in one list, in document order.
 * ObjectFactory wraps it as the transformationConfiguration root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "transformationConfigurationType", propOrder = { "co2ViewOrView2CoOrCo2Co" })
public class TransformationConfigurationElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	// One mixed list; the element name written for each entry follows its class.
	@XmlElements({
		@XmlElement(name = "co2view", type = CO2ViewElement.class),
		@XmlElement(name = "view2co", type = View2COElement.class),
		@XmlElement(name = "co2co", type = CO2COElement.class),
		@XmlElement(name = "be2xml", type = BE2XMLElement.class),
		@XmlElement(name = "xml2be", type = XML2BEElement.class)
	})
	protected List<CVMappingElement> co2ViewOrView2CoOrCo2Co;

	// A document without it reads as 0, which marks a configuration still to be upgraded.
	@XmlAttribute(name = "version")
	protected int version;

	// Live list in document order, created empty on first call; there is no setter.
	public List<CVMappingElement> getCo2ViewOrView2CoOrCo2Co()
	{
		if (this.co2ViewOrView2CoOrCo2Co == null)
		{
			this.co2ViewOrView2CoOrCo2Co = new ArrayList();
		}
		return this.co2ViewOrView2CoOrCo2Co;
	}

	public int getVersion()
	{
		return this.version;
	}

	public void setVersion(int value)
	{
		this.version = value;
	}
}
