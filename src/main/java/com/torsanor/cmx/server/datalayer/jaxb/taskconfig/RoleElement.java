/*
 * Binds a role element that holds only a name attribute, which is null when the attribute is
 * absent; TaskActionConfigElement lists these to limit the roles it applies to.
 */
package com.torsanor.cmx.server.datalayer.jaxb.taskconfig;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A role, by name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "roleType", propOrder = {})
public class RoleElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "name")
	protected String name;

	public String getName()
	{
		return this.name;
	}

	public void setName(String value)
	{
		this.name = value;
	}
}
