/*
 * Binds an element whose text is the role name, mapped to value by XmlValue; the type declares no
 * attributes or child elements of its own.
 */
package com.torsanor.cmx.server.datalayer.jaxb.e360.startpage;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A security role a layout is shown to, named by the element's text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "securityRoleType", propOrder = { "value" })
public class SecurityRoleTypeElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	// Null on a new instance until set or unmarshalled; the role name is kept as written.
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
