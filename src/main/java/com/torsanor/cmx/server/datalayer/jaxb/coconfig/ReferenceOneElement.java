package com.torsanor.cmx.server.datalayer.jaxb.coconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A single reference to another CO object through a foreign key; also the type of a
 * relationship's from and to ends.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "referenceOneType", propOrder = {})
public class ReferenceOneElement extends FilterableElement
{
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "name")
	protected String name;

	@XmlAttribute(name = "label")
	protected String label;

	// Name of the referenced CO object.
	@XmlAttribute(name = "object")
	protected String object;

	// Name of the foreign key that joins the reference.
	@XmlAttribute(name = "constraint")
	protected String constraint;

	public String getName()
	{
		return this.name;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public String getLabel()
	{
		return this.label;
	}

	public void setLabel(String value)
	{
		this.label = value;
	}

	public String getObject()
	{
		return this.object;
	}

	public void setObject(String value)
	{
		this.object = value;
	}

	public String getConstraint()
	{
		return this.constraint;
	}

	public void setConstraint(String value)
	{
		this.constraint = value;
	}
}
