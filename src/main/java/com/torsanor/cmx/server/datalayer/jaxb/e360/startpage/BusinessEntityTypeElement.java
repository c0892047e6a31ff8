/*
 * Maps a business entity element. Its text content becomes value, and its entityState and view
 * attributes stay as raw strings.
 */
package com.torsanor.cmx.server.datalayer.jaxb.e360.startpage;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "businessEntityType", propOrder = { "value" })
public class BusinessEntityTypeElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	// XmlValue binds the element's text body to this field. With it, the type may carry only
	// attributes beside the text, so adding a child element field would make building the JAXB
	// context fail.
	@XmlValue
	protected String value;

	@XmlAttribute(name = "entityState")
	protected String entityState;

	@XmlAttribute(name = "view")
	protected String view;

	public String getValue()
	{
		return this.value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getEntityState()
	{
		return this.entityState;
	}

	public void setEntityState(String value)
	{
		this.entityState = value;
	}

	public String getView()
	{
		return this.view;
	}

	public void setView(String value)
	{
		this.view = value;
	}
}
