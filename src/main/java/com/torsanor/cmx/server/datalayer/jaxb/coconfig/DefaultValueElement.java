package com.torsanor.cmx.server.datalayer.jaxb.coconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A default value for a field and the roles it applies to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "defaultValueType", propOrder = { "role" })
public class DefaultValueElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "value")
	protected String value;

	// The roles the value applies to.
	protected List<String> role;

	public String getValue()
	{
		return this.value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public List<String> getRole()
	{
		if (this.role == null)
		{
			this.role = new ArrayList();
		}
		return this.role;
	}
}
