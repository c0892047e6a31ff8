/*
 * Abstract base of the mapping subclasses stored in TransformationConfigurationElement's list. It
 * carries the name attribute and the top-level group elements, and each subclass adds one
 * attribute naming its CO, view or business entity. JAXB builds only the subclass that the element
 * name selects.
 */
package com.torsanor.cmx.server.datalayer.jaxb.transformconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Common part of all mappings: a name and the top-level groups.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cvMappingType", propOrder = { "group" })
public abstract class CVMappingElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "name")
	protected String name;

	protected List<CVGroupElement> group;

	public String getName()
	{
		return this.name;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public List<CVGroupElement> getGroup()
	{
		if (this.group == null)
		{
			this.group = new ArrayList();
		}
		return this.group;
	}
}
