package com.torsanor.cmx.server.datalayer.jaxb.coconfig;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A node whose values can be restricted by a static filter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "filterableType", propOrder = { "filter" })
public abstract class FilterableElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	// Null when the node is not filtered.
	protected FilterElement filter;

	public FilterElement getFilter()
	{
		return this.filter;
	}

	public void setFilter(FilterElement value)
	{
		this.filter = value;
	}
}
