package com.torsanor.cmx.server.datalayer.jaxb.coconfig;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * An icon of a CO root; name tells the record icon from the entity icon, and type tells how
 * value is read.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "iconType", propOrder = {})
public class IconElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "name")
	protected IconNameElement name;

	@XmlAttribute(name = "type")
	protected IconTypeElement type;

	// A field name, an HM icon file, an external URL or an image file, by type.
	@XmlAttribute(name = "value")
	protected String value;

	public IconNameElement getName()
	{
		return this.name;
	}

	public void setName(IconNameElement value)
	{
		this.name = value;
	}

	public IconTypeElement getType()
	{
		return this.type;
	}

	public void setType(IconTypeElement value)
	{
		this.type = value;
	}

	public String getValue()
	{
		return this.value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
