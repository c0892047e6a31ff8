/*
 * Binds a taskActionConfig element. Its attributes are a name, optional business entity and task
 * action filters, and comment and attachment relevancy. Its role child elements list the roles it
 * is limited to. This class only holds the values and does no matching.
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
 * Comment and attachment settings for the roles, business entity and task action it applies to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "taskActionConfigType", propOrder = { "role" })
public class TaskActionConfigElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "name")
	protected String name;

	// Null when it applies to every business entity.
	@XmlAttribute(name = "businessEntity")
	protected String businessEntity;

	// Null when it applies to every action.
	@XmlAttribute(name = "taskAction")
	protected String taskAction;

	// Null when the attribute is absent, which is distinct from OPTIONAL; callers must decide the
	// default.
	@XmlAttribute(name = "comment")
	protected CommentRelevancyElement comment;

	@XmlAttribute(name = "attachment")
	protected AttachmentRelevancyElement attachment;

	// Empty when it applies to every role.
	protected List<RoleElement> role;

	public String getName()
	{
		return this.name;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public String getBusinessEntity()
	{
		return this.businessEntity;
	}

	public void setBusinessEntity(String value)
	{
		this.businessEntity = value;
	}

	public String getTaskAction()
	{
		return this.taskAction;
	}

	public void setTaskAction(String value)
	{
		this.taskAction = value;
	}

	public CommentRelevancyElement getComment()
	{
		return this.comment;
	}

	public void setComment(CommentRelevancyElement value)
	{
		this.comment = value;
	}

	public AttachmentRelevancyElement getAttachment()
	{
		return this.attachment;
	}

	public void setAttachment(AttachmentRelevancyElement value)
	{
		this.attachment = value;
	}

	// Never returns null, so an XML with no role elements gives an empty list, which is the
	// every-role case. The list is live and there is no setter.
	public List<RoleElement> getRole()
	{
		if (this.role == null)
		{
			this.role = new ArrayList();
		}
		return this.role;
	}
}
