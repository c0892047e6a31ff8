/*
 * Binds a data view layout element through JAXB. The layout holds an ordered list of row elements,
 * each row holds sections, and each section holds field elements, so unmarshalling fills this tree
 * from the top down. Child lists are created on first read and are changed in place, while
 * attributes map to nullable fields.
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
@XmlType(name = "dataViewLayoutType", propOrder = { "row" })
public class DataViewLayoutTypeElement implements Serializable
{
	private static final long serialVersionUID = 1L;
	// Holds the child row elements and stays null until getRow or unmarshalling first fills it.
	// There is no setter, so add rows through the list that getRow returns.
	protected List<RowTypeElement> row;

	@XmlAttribute(name = "co")
	protected String co;

	@XmlAttribute(name = "cs")
	protected String cs;

	@XmlAttribute(name = "depth")
	protected String depth;

	@XmlAttribute(name = "navigation")
	protected Boolean navigation;

	public List<RowTypeElement> getRow()
	{
		if (this.row == null)
		{
			this.row = new ArrayList();
		}
		return this.row;
	}

	public String getCo()
	{
		return this.co;
	}

	public void setCo(String value)
	{
		this.co = value;
	}

	public String getCs()
	{
		return this.cs;
	}

	public void setCs(String value)
	{
		this.cs = value;
	}

	public String getDepth()
	{
		return this.depth;
	}

	public void setDepth(String value)
	{
		this.depth = value;
	}

	// A missing navigation attribute leaves the field null, and this method reads null as false.
	public boolean isNavigation()
	{
		if (this.navigation == null)
		{
			return false;
		}
		return this.navigation.booleanValue();
	}

	public void setNavigation(Boolean value)
	{
		this.navigation = value;
	}
}
