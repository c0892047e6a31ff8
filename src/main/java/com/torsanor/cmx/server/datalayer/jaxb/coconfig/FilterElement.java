/*
 * Binds a filter's operator attribute and its repeated value elements. getValue creates the list
 * on the first call and returns the same list each later time, so a filter without value elements
 * yields an empty list.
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
 * A static filter: the operator and the values it compares with.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "filterType", propOrder = { "value" })
public class FilterElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	// Null when the document has no operator attribute; otherwise IN or NOT_IN.
	@XmlAttribute(name = "operator")
	protected FilterOperatorElement operator;

	// Live list; callers replace values in place.
	protected List<String> value;

	public FilterOperatorElement getOperator()
	{
		return this.operator;
	}

	public void setOperator(FilterOperatorElement value)
	{
		this.operator = value;
	}

	public List<String> getValue()
	{
		if (this.value == null)
		{
			this.value = new ArrayList();
		}
		return this.value;
	}
}
