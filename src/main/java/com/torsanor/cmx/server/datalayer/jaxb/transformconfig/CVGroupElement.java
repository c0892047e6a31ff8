package com.torsanor.cmx.server.datalayer.jaxb.transformconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A group maps one source node to one target node through its transformations.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cvGroupType", propOrder = { "transformation", "group" })
public class CVGroupElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	// Source path, relative to the enclosing group.
	@XmlAttribute(name = "source")
	protected String source;

	// Target path, relative to the enclosing group.
	@XmlAttribute(name = "target")
	protected String target;

	protected List<CVTransformationElement> transformation;

	// Nested groups, whose paths are relative to this one.
	protected List<CVGroupElement> group;

	public String getSource()
	{
		return this.source;
	}

	public void setSource(String value)
	{
		this.source = value;
	}

	public String getTarget()
	{
		return this.target;
	}

	public void setTarget(String value)
	{
		this.target = value;
	}

	public List<CVTransformationElement> getTransformation()
	{
		if (this.transformation == null)
		{
			this.transformation = new ArrayList();
		}
		return this.transformation;
	}

	public List<CVGroupElement> getGroup()
	{
		if (this.group == null)
		{
			this.group = new ArrayList();
		}
		return this.group;
	}
}
