/*
 * JAXB binding for a task trigger. Event and businessEntity are attributes, while the role entries
 * and the startWorkflow element are child elements, written roles first as propOrder sets. With
 * field access, JAXB fills the fields directly, and the accessors serve code that reads the parsed
 * configuration.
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
 * Starts a workflow when the event happens on the business entity for one of the roles.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "taskTriggerType", propOrder = { "role", "startWorkflow" })
public class TaskTriggerElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "event")
	protected String event;

	@XmlAttribute(name = "businessEntity")
	protected String businessEntity;

	protected List<RoleElement> role;

	protected StartWorkflowElement startWorkflow;

	public String getEvent()
	{
		return this.event;
	}

	public void setEvent(String value)
	{
		this.event = value;
	}

	public String getBusinessEntity()
	{
		return this.businessEntity;
	}

	public void setBusinessEntity(String value)
	{
		this.businessEntity = value;
	}

	// Returns the live list, created empty on first call, so a trigger without role elements gives
	// an empty list and not null. There is no setter, so roles are added to this list.
	public List<RoleElement> getRole()
	{
		if (this.role == null)
		{
			this.role = new ArrayList();
		}
		return this.role;
	}

	public StartWorkflowElement getStartWorkflow()
	{
		return this.startWorkflow;
	}

	public void setStartWorkflow(StartWorkflowElement value)
	{
		this.startWorkflow = value;
	}
}
