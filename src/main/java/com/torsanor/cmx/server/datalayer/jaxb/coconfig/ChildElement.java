package com.torsanor.cmx.server.datalayer.jaxb.coconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A child node joined to its parent through a foreign key.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "childType", propOrder = {})
public class ChildElement extends CompositeElement
{
	private static final long serialVersionUID = 1L;

	// Name of the foreign key that joins the child to its parent.
	@XmlAttribute(name = "constraint")
	protected String constraint;

	// False for a child that holds at most one record.
	@XmlAttribute(name = "many")
	protected boolean many;

	public String getConstraint()
	{
		return this.constraint;
	}

	public void setConstraint(String value)
	{
		this.constraint = value;
	}

	public boolean isMany()
	{
		return this.many;
	}

	public void setMany(boolean value)
	{
		this.many = value;
	}
}
