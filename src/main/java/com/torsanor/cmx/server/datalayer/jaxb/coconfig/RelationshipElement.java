/*
 * Binds a relationship node. It takes the common node parts from CompositeElement and adds
 * attributes for color, state management, direction and the type field. It also adds from and to
 * child elements, each a ReferenceOneElement that names one end. JAXB writes the fields directly
 * through field access; the accessors are for Java code.
 */
package com.torsanor.cmx.server.datalayer.jaxb.coconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A relationship between two CO roots, stored in its own base object; from and to name the two
 * ends and the constraints that join them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "relationshipType", propOrder = { "from", "to" })
public class RelationshipElement extends CompositeElement
{
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "color")
	protected String color;

	// A primitive, so an absent attribute reads as false and the attribute is always written on
	// marshalling.
	@XmlAttribute(name = "stateManagementEnabled")
	protected boolean stateManagementEnabled;

	// Null when the attribute is absent; nothing here picks a default direction.
	@XmlAttribute(name = "direction")
	protected DirectionElement direction;

	// Name of the field that holds the relationship type.
	@XmlAttribute(name = "relTypeField")
	protected String relTypeField;

	// Has no XmlElement annotation, so the child element takes the field name. The propOrder
	// writes from before to. Either end stays null if the XML omits it.
	protected ReferenceOneElement from;

	protected ReferenceOneElement to;

	public String getColor()
	{
		return this.color;
	}

	public void setColor(String value)
	{
		this.color = value;
	}

	public boolean isStateManagementEnabled()
	{
		return this.stateManagementEnabled;
	}

	public void setStateManagementEnabled(boolean value)
	{
		this.stateManagementEnabled = value;
	}

	public DirectionElement getDirection()
	{
		return this.direction;
	}

	public void setDirection(DirectionElement value)
	{
		this.direction = value;
	}

	public String getRelTypeField()
	{
		return this.relTypeField;
	}

	public void setRelTypeField(String value)
	{
		this.relTypeField = value;
	}

	// May return null; no default end is created.
	public ReferenceOneElement getFrom()
	{
		return this.from;
	}

	public void setFrom(ReferenceOneElement value)
	{
		this.from = value;
	}

	public ReferenceOneElement getTo()
	{
		return this.to;
	}

	public void setTo(ReferenceOneElement value)
	{
		this.to = value;
	}
}
