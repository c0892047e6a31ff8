/*
 * JAXB binding for a task type. Name, label and attachment are attributes, and the role and
 * taskActionConfig lists are repeated child elements, written roles first as propOrder sets. Field
 * access lets JAXB fill the fields directly, and the list getters create their lists on demand, so
 * callers never get null from them.
 */
package com.torsanor.cmx.server.datalayer.jaxb.taskconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A task type with the roles that may work on it and its action configurations.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "taskTypeType", propOrder = { "role", "taskActionConfig" })
public class TaskTypeElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "name")
	protected String name;

	@XmlAttribute(name = "label")
	protected String label;

	// Null when not configured.
	@XmlAttribute(name = "attachment")
	protected AttachmentRelevancyElement attachment;

	protected List<RoleElement> role;

	protected List<TaskActionConfigElement> taskActionConfig;

	public String getName()
	{
		return this.name;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public String getLabel()
	{
		return this.label;
	}

	public void setLabel(String value)
	{
		this.label = value;
	}

	public AttachmentRelevancyElement getAttachment()
	{
		return this.attachment;
	}

	public void setAttachment(AttachmentRelevancyElement value)
	{
		this.attachment = value;
	}

	public List<RoleElement> getRole()
	{
		if (this.role == null)
		{
			this.role = new ArrayList();
		}
		return this.role;
	}

	// Live list in document order. There is no setter, so action configurations are added through
	// the returned list, and a type without any gives an empty list.
	public List<TaskActionConfigElement> getTaskActionConfig()
	{
		if (this.taskActionConfig == null)
		{
			this.taskActionConfig = new ArrayList();
		}
		return this.taskActionConfig;
	}
}
