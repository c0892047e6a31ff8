/*
 * Abstract base of ViewRootElement and ViewChildElement: both take the name and label attributes
 * and the field and child lists from here. Each child is itself a ViewNodeElement, so a view forms
 * a tree of any depth. Within each node, fields are written before children, as propOrder sets.
 */
package com.torsanor.cmx.server.datalayer.jaxb.viewconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Common part of view roots and view children: name, label, fields and child nodes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "viewNodeType", propOrder = { "field", "child" })
public abstract class ViewNodeElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "name")
	protected String name;

	// Null when the label comes from the CO node.
	@XmlAttribute(name = "label")
	protected String label;

	protected List<ViewFieldElement> field;

	protected List<ViewChildElement> child;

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

	public List<ViewFieldElement> getField()
	{
		if (this.field == null)
		{
			this.field = new ArrayList();
		}
		return this.field;
	}

	// Created empty on first call, so a leaf node gives an empty list. Nesting continues through
	// each child's own getChild.
	public List<ViewChildElement> getChild()
	{
		if (this.child == null)
		{
			this.child = new ArrayList();
		}
		return this.child;
	}
}
