/*
 * A root node of the composite-object configuration: it inherits the child and referenceOne lists
 * of CompositeElement and adds a color, a state-management flag and a repeated icon element.
 * Because stateManagementEnabled is a primitive boolean, a document without that attribute reads
 * as false.
 */
package com.torsanor.cmx.server.datalayer.jaxb.coconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A composite-object root with its display color, state-management flag and icons.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "coRootType", propOrder = { "icon" })
public class CoRootElement extends CompositeElement
{
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "color")
	protected String color;

	@XmlAttribute(name = "stateManagementEnabled")
	protected boolean stateManagementEnabled;

	protected List<IconElement> icon;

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

	public List<IconElement> getIcon()
	{
		if (this.icon == null)
		{
			// Created on the first call, and the same list comes back on later calls, so icons are
			// added through it.
			this.icon = new ArrayList();
		}
		return this.icon;
	}
}
