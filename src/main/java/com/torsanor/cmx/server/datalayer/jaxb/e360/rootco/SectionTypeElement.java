/*
 * Maps a section that holds field elements in order and an optional colspan attribute, which is
 * read as an integer.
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
@XmlType(name = "sectionType", propOrder = { "field" })
public class SectionTypeElement implements Serializable
{
	private static final long serialVersionUID = 1L;
	protected List<FieldTypeElement> field;

	@XmlAttribute(name = "colspan")
	protected Integer colspan;

	// Creates the list lazily like the other child lists, so this method never returns null.
	public List<FieldTypeElement> getField()
	{
		if (this.field == null)
		{
			this.field = new ArrayList();
		}
		return this.field;
	}

	// Returns null when colspan was absent, so unboxing the result to int without a check throws
	// NullPointerException.
	public Integer getColspan()
	{
		return this.colspan;
	}

	public void setColspan(Integer value)
	{
		this.colspan = value;
	}
}
