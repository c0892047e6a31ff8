/*
 * Maps a container within a layout: an ordered list of component elements plus a containerId
 * attribute.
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
@XmlType(name = "containerType", propOrder = { "component" })
public class ContainerTypeElement implements Serializable
{
	private static final long serialVersionUID = 1L;
	protected List<ComponentTypeElement> component;

	@XmlAttribute(name = "containerId")
	protected String containerId;

	// Creates the list lazily. JAXB fills it through the field during unmarshalling, and since no
	// setter exists, callers add components to the returned list.
	public List<ComponentTypeElement> getComponent()
	{
		if (this.component == null)
		{
			this.component = new ArrayList();
		}
		return this.component;
	}

	// Returns null when containerId is absent.
	public String getContainerId()
	{
		return this.containerId;
	}

	public void setContainerId(String value)
	{
		this.containerId = value;
	}
}
