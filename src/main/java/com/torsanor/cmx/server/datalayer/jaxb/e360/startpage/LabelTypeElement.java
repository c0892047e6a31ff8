/*
 * Maps a label made of column elements in order, with an existsFormat attribute kept as an
 * unparsed string.
 */
package com.torsanor.cmx.server.datalayer.jaxb.e360.startpage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "labelType", propOrder = { "column" })
public class LabelTypeElement implements Serializable
{
	private static final long serialVersionUID = 1L;
	// The order of this list follows document order on read and sets the output order on write.
	protected List<ColumnTypeElement> column;

	@XmlAttribute(name = "existsFormat")
	protected String existsFormat;

	// Never returns null after the first call.
	public List<ColumnTypeElement> getColumn()
	{
		if (this.column == null)
		{
			this.column = new ArrayList();
		}
		return this.column;
	}

	public String getExistsFormat()
	{
		return this.existsFormat;
	}

	public void setExistsFormat(String value)
	{
		this.existsFormat = value;
	}
}
