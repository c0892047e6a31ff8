package com.valmeto.mdm.co.jaxb.searchableco;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A searchable root, named like the CO root it indexes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchableRootType", propOrder = {})
public class SearchableRootElement extends SearchableCompositeElement
{
	private static final long serialVersionUID = 1L;

	// Name of the field shown for a search hit.
	@XmlAttribute(name = "displayName")
	protected String displayName;

	// Null until the root is first stamped.
	@XmlAttribute(name = "updated")
	protected Date updated;

	public String getDisplayName()
	{
		return this.displayName;
	}

	public void setDisplayName(String value)
	{
		this.displayName = value;
	}

	public Date getUpdated()
	{
		return this.updated;
	}

	public void setUpdated(Date value)
	{
		this.updated = value;
	}
}
