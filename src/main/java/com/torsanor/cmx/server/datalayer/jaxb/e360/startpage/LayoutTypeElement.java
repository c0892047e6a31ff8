/*
 * Maps one start page layout, the unit listed inside componentContainer. Its child elements are
 * read and written in the propOrder sequence: security roles, an optional business entity,
 * capabilities, containers, the required template and an optional label. Repeated children are
 * lazily created lists edited in place, while single children and the attributes use plain getters
 * and setters.
 */
package com.torsanor.cmx.server.datalayer.jaxb.e360.startpage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "layoutType", propOrder = { "securityRole", "businessEntity", "capability", "container", "template", "label" })
public class LayoutTypeElement implements Serializable
{
	private static final long serialVersionUID = 1L;
	// These unannotated fields are bound by field access, so each one maps to a child element
	// named after the field.
	protected List<SecurityRoleTypeElement> securityRole;
	protected BusinessEntityTypeElement businessEntity;
	protected List<CapabilityTypeElement> capability;
	protected List<ContainerTypeElement> container;

	// The required flag marks the element as mandatory in schema terms. Unmarshalling without
	// schema validation still leaves this field null when template is missing.
	@XmlElement(required = true)
	protected String template;
	protected LabelTypeElement label;

	@XmlAttribute(name = "description")
	protected String description;

	@XmlAttribute(name = "icon")
	protected String icon;

	@XmlAttribute(name = "id")
	protected String id;

	@XmlAttribute(name = "name")
	protected String name;

	// Parsed as an integer and left null when the attribute is absent, so any int comparison needs
	// a null check before unboxing.
	@XmlAttribute(name = "order")
	protected Integer order;

	@XmlAttribute(name = "title")
	protected String title;

	// Uses the same lazy pattern as capability and container: the first call stores a new
	// ArrayList, so later calls and JAXB share one instance.
	public List<SecurityRoleTypeElement> getSecurityRole()
	{
		if (this.securityRole == null)
		{
			this.securityRole = new ArrayList();
		}
		return this.securityRole;
	}

	public BusinessEntityTypeElement getBusinessEntity()
	{
		return this.businessEntity;
	}

	public void setBusinessEntity(BusinessEntityTypeElement value)
	{
		this.businessEntity = value;
	}

	public List<CapabilityTypeElement> getCapability()
	{
		if (this.capability == null)
		{
			this.capability = new ArrayList();
		}
		return this.capability;
	}

	public List<ContainerTypeElement> getContainer()
	{
		if (this.container == null)
		{
			this.container = new ArrayList();
		}
		return this.container;
	}

	public String getTemplate()
	{
		return this.template;
	}

	public void setTemplate(String value)
	{
		this.template = value;
	}

	public LabelTypeElement getLabel()
	{
		return this.label;
	}

	public void setLabel(LabelTypeElement value)
	{
		this.label = value;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String value)
	{
		this.description = value;
	}

	public String getIcon()
	{
		return this.icon;
	}

	public void setIcon(String value)
	{
		this.icon = value;
	}

	public String getId()
	{
		return this.id;
	}

	public void setId(String value)
	{
		this.id = value;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public Integer getOrder()
	{
		return this.order;
	}

	public void setOrder(Integer value)
	{
		this.order = value;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setTitle(String value)
	{
		this.title = value;
	}
}
