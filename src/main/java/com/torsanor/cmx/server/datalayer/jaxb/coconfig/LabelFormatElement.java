/*
 * Holds four optional label format strings as attributes of a labelFormat element. With field
 * access JAXB fills the fields directly, so the getters and setters serve only Java callers. The
 * empty propOrder fits a type that has attributes but no child elements.
 */
package com.torsanor.cmx.server.datalayer.jaxb.coconfig;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Label formats of a node; each may name fields in braces, for example "{label}".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "labelFormatType", propOrder = {})
public class LabelFormatElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	// Null when the attribute is absent, like the other three formats, so callers must check
	// before using it as a pattern.
	@XmlAttribute(name = "newFormat")
	protected String newFormat;

	@XmlAttribute(name = "existsFormat")
	protected String existsFormat;

	@XmlAttribute(name = "taskFormat")
	protected String taskFormat;

	@XmlAttribute(name = "noFieldsFormat")
	protected String noFieldsFormat;

	// Returns the raw pattern; no braces are replaced here.
	public String getNewFormat()
	{
		return this.newFormat;
	}

	public void setNewFormat(String value)
	{
		this.newFormat = value;
	}

	public String getExistsFormat()
	{
		return this.existsFormat;
	}

	public void setExistsFormat(String value)
	{
		this.existsFormat = value;
	}

	public String getTaskFormat()
	{
		return this.taskFormat;
	}

	public void setTaskFormat(String value)
	{
		this.taskFormat = value;
	}

	public String getNoFieldsFormat()
	{
		return this.noFieldsFormat;
	}

	public void setNoFieldsFormat(String value)
	{
		this.noFieldsFormat = value;
	}
}
