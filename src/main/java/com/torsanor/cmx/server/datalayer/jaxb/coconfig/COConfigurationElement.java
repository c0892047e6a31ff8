/*
 * JAXB binds this class field by field: an int version attribute and four repeated child elements,
 * written in the order lookup, coRoot, relationship, hierarchy. Each list getter creates an empty
 * ArrayList on first use and returns that live list, so callers add entries through the getter;
 * the class has no list setters.
 */
package com.torsanor.cmx.server.datalayer.jaxb.coconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The composite-object configuration: lookups, roots, network relationships and hierarchies, each
 * kept in document order. ObjectFactory wraps it as the coConfiguration root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "coConfigurationType", propOrder = { "lookup", "coRoot", "relationship", "hierarchy" })
public class COConfigurationElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	// Stored with the configuration; a document without it reads as 0.
	@XmlAttribute(name = "version")
	protected int version;

	// Stays null until the unmarshaller or getLookup fills it, so read it through the getter,
	// which never returns null.
	protected List<LookupElement> lookup;

	protected List<CoRootElement> coRoot;

	protected List<RelationshipElement> relationship;

	protected List<HierarchyElement> hierarchy;

	public int getVersion()
	{
		return this.version;
	}

	public void setVersion(int value)
	{
		this.version = value;
	}

	public List<LookupElement> getLookup()
	{
		// The same lazy step is repeated in getCoRoot, getRelationship and getHierarchy: a
		// document without such elements gives an empty list, not null.
		if (this.lookup == null)
		{
			this.lookup = new ArrayList();
		}
		return this.lookup;
	}

	public List<CoRootElement> getCoRoot()
	{
		if (this.coRoot == null)
		{
			this.coRoot = new ArrayList();
		}
		return this.coRoot;
	}

	public List<RelationshipElement> getRelationship()
	{
		if (this.relationship == null)
		{
			this.relationship = new ArrayList();
		}
		return this.relationship;
	}

	public List<HierarchyElement> getHierarchy()
	{
		if (this.hierarchy == null)
		{
			this.hierarchy = new ArrayList();
		}
		return this.hierarchy;
	}
}
