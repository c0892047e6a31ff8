/*
 * Maps one row of a data view layout: its section children in document order, plus four string
 * attributes copied as text with no parsing or checks. The fixed serialVersionUID keeps stored
 * objects readable as long as the fields stay the same.
 */
package com.torsanor.cmx.server.datalayer.jaxb.e360.rootco;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rowType", propOrder = { "section" })
public class RowTypeElement implements Serializable
{
	private static final long serialVersionUID = 1L;
	protected List<SectionTypeElement> section;

	@XmlAttribute(name = "co")
	protected String co;

	@XmlAttribute(name = "view")
	protected String view;

	@XmlAttribute(name = "defaultType")
	protected String defaultType;

	@XmlAttribute(name = "label")
	protected String label;

	// Creates the list on the first call and then always returns that same live list. Sections
	// added through it are the ones JAXB marshals as section elements.
	public List<SectionTypeElement> getSection()
	{
		if (this.section == null)
		{
			this.section = new ArrayList();
		}
		return this.section;
	}

	public String getCo()
	{
		return this.co;
	}

	public void setCo(String value)
	{
		this.co = value;
	}

	public String getView()
	{
		return this.view;
	}

	public void setView(String value)
	{
		this.view = value;
	}

	public String getDefaultType()
	{
		return this.defaultType;
	}

	public void setDefaultType(String value)
	{
		this.defaultType = value;
	}

	public String getLabel()
	{
		return this.label;
	}

	public void setLabel(String value)
	{
		this.label = value;
	}
}
