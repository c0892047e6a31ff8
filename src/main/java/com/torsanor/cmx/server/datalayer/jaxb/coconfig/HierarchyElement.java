/*
 * Binds one hierarchy. Its name, label, description, the root it starts from, and its last-update
 * time and user are all attributes, followed by a repeated relationship element. These
 * relationships belong to this hierarchy alone and are kept apart from the top-level relationship
 * list of COConfigurationElement. They are read through getRelationship's lazily created live
 * list.
 */
package com.torsanor.cmx.server.datalayer.jaxb.coconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A hierarchy of relationships starting from a root, with who changed it last and when.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "hierarchyType", propOrder = { "relationship" })
public class HierarchyElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "name")
	protected String name;

	@XmlAttribute(name = "label")
	protected String label;

	@XmlAttribute(name = "description")
	protected String description;

	// Name of the CO root the hierarchy starts from.
	@XmlAttribute(name = "root")
	protected String root;

	// Null until the hierarchy is first stamped.
	@XmlAttribute(name = "updated")
	protected Date updated;

	@XmlAttribute(name = "updatedBy")
	protected String updatedBy;

	protected List<RelationshipElement> relationship;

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

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String value)
	{
		this.description = value;
	}

	public String getRoot()
	{
		return this.root;
	}

	public void setRoot(String value)
	{
		this.root = value;
	}

	public Date getUpdated()
	{
		return this.updated;
	}

	public void setUpdated(Date value)
	{
		// Keeps the given Date reference itself, so a caller that changes that Date afterwards
		// changes this value too.
		this.updated = value;
	}

	public String getUpdatedBy()
	{
		return this.updatedBy;
	}

	public void setUpdatedBy(String value)
	{
		this.updatedBy = value;
	}

	public List<RelationshipElement> getRelationship()
	{
		// A hierarchy without relationship elements yields an empty list here, never null.
		if (this.relationship == null)
		{
			this.relationship = new ArrayList();
		}
		return this.relationship;
	}
}
