/*
 * Maps a component placed inside a container. The element text goes to value, and the
 * configuration, type, be and view attributes are kept as strings. No parsing or lookup happens in
 * this class, so an unknown type string is carried through as is.
 */
package com.torsanor.cmx.server.datalayer.jaxb.e360.startpage;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "componentType", propOrder = { "value" })
public class ComponentTypeElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	// As in the other text-bearing elements, the body text lands here, so the class cannot take
	// child elements.
	@XmlValue
	protected String value;

	@XmlAttribute(name = "configuration")
	protected String configuration;

	@XmlAttribute(name = "type")
	protected String type;

	@XmlAttribute(name = "be")
	protected String be;

	@XmlAttribute(name = "view")
	protected String view;

	public String getValue()
	{
		return this.value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getConfiguration()
	{
		return this.configuration;
	}

	public void setConfiguration(String value)
	{
		this.configuration = value;
	}

	public String getType()
	{
		return this.type;
	}

	public void setType(String value)
	{
		this.type = value;
	}

	public String getBe()
	{
		return this.be;
	}

	public void setBe(String value)
	{
		this.be = value;
	}

	public String getView()
	{
		return this.view;
	}

	public void setView(String value)
	{
		this.view = value;
	}
}
