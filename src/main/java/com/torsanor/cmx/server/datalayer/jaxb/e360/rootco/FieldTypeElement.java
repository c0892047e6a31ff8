/*
 * Binds an element whose text content is its only data. XmlValue maps that text to value, and this
 * type declares no attributes or children.
 */
package com.torsanor.cmx.server.datalayer.jaxb.e360.rootco;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A field of a data-view section, named by the element's text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldType", propOrder = { "value" })
public class FieldTypeElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	// Stays null on a new instance until it is set or unmarshalled; it holds the field name
	// exactly as written.
	@XmlValue
	protected String value;

	public String getValue()
	{
		return this.value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
