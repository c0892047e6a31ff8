/*
 * Maps a column element: its text content goes to value and its columnUid attribute goes to
 * columnUid. Label types collect these columns in order.
 */
package com.torsanor.cmx.server.datalayer.jaxb.e360.startpage;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "columnType", propOrder = { "value" })
public class ColumnTypeElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	@XmlValue
	protected String value;

	// Stays null when the attribute is absent. Nothing here checks it against other columns, so
	// duplicate ids pass through unmarshalling unchanged.
	@XmlAttribute(name = "columnUid")
	protected String columnUid;

	public String getValue()
	{
		return this.value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getColumnUid()
	{
		return this.columnUid;
	}

	public void setColumnUid(String value)
	{
		this.columnUid = value;
	}
}
