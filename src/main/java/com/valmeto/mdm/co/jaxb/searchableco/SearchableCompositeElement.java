/*
 * Base of searchable roots and children: the name is an XML attribute and the fields and children
 * are elements, written in that order. Children are composites themselves, so a root holds a tree
 * of any depth.
 */
package com.valmeto.mdm.co.jaxb.searchableco;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Common part of searchable roots and children: name, fields and child nodes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchableCompositeType", propOrder = { "field", "child" })
public abstract class SearchableCompositeElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "name")
	protected String name;

	protected List<SearchableFieldElement> field;

	protected List<SearchableChildElement> child;

	public String getName()
	{
		return this.name;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	// Like getChild, this creates an empty list on first call and returns the live list, so it is
	// never null and changes go into the element.
	public List<SearchableFieldElement> getField()
	{
		if (this.field == null)
		{
			this.field = new ArrayList();
		}
		return this.field;
	}

	public List<SearchableChildElement> getChild()
	{
		if (this.child == null)
		{
			this.child = new ArrayList();
		}
		return this.child;
	}
}
