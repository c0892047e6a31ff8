/*
 * Binds an element whose only data is its text, which XmlValue maps to value; the type declares no
 * attributes or child elements.
 */
package com.torsanor.cmx.server.datalayer.jaxb.e360.startpage;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A capability a layout offers, named by the element's text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "capabilityType", propOrder = { "value" })
public class CapabilityTypeElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	// Null on a new instance until set or unmarshalled; the capability name is kept exactly as
	// written.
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
