/*
 * Binds one field of a composite-object node. As XML attributes it holds a name, a label, a
 * column, an optional type with its namespace, read-only and required flags, and a display format.
 * It also has a repeated defaultValue element and the optional filter it inherits from
 * FilterableElement, which JAXB writes before the default values.
 */
package com.torsanor.cmx.server.datalayer.jaxb.coconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A field mapped to a column of its node's base object.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldType", propOrder = { "defaultValue" })
public class FieldElement extends FilterableElement
{
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "name")
	protected String name;

	@XmlAttribute(name = "label")
	protected String label;

	// Column of the parent node's base object.
	@XmlAttribute(name = "column")
	protected String column;

	// Explicit type name; null means the column type is used.
	@XmlAttribute(name = "type")
	protected String type;

	// Namespace of type.
	@XmlAttribute(name = "uri")
	protected String uri;

	// Boxed so that an absent flag reads as null, not false.
	@XmlAttribute(name = "readOnly")
	protected Boolean readOnly;

	// Boxed like readOnly, so an absent attribute stays null.
	@XmlAttribute(name = "required")
	protected Boolean required;

	@XmlAttribute(name = "displayFormat")
	protected String displayFormat;

	protected List<DefaultValueElement> defaultValue;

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

	public String getColumn()
	{
		return this.column;
	}

	public void setColumn(String value)
	{
		this.column = value;
	}

	public String getType()
	{
		return this.type;
	}

	public void setType(String value)
	{
		this.type = value;
	}

	public String getUri()
	{
		return this.uri;
	}

	public void setUri(String value)
	{
		this.uri = value;
	}

	// Returns the boxed flag as it is; a caller that unboxes it, as in if (field.isReadOnly()),
	// throws NullPointerException when the attribute was absent.
	public Boolean isReadOnly()
	{
		return this.readOnly;
	}

	public void setReadOnly(Boolean value)
	{
		this.readOnly = value;
	}

	public Boolean isRequired()
	{
		return this.required;
	}

	public void setRequired(Boolean value)
	{
		this.required = value;
	}

	public String getDisplayFormat()
	{
		return this.displayFormat;
	}

	public void setDisplayFormat(String value)
	{
		this.displayFormat = value;
	}

	public List<DefaultValueElement> getDefaultValue()
	{
		// Created on the first call, so a field without defaultValue elements gives an empty list;
		// each entry pairs a value with the roles it is for.
		if (this.defaultValue == null)
		{
			this.defaultValue = new ArrayList();
		}
		return this.defaultValue;
	}
}
