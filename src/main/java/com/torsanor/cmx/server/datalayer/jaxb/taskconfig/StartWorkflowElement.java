/*
 * Binds a startWorkflow element. Process, template name and the comment and attachment relevancy
 * are attributes. taskType is a repeated child element, and the text of each one is a task type
 * name. The relevancy enums bind by their constant names, OPTIONAL or MANDATORY.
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
 * The workflow a trigger starts: process, task template, task types and the comment and
 * attachment settings.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startWorkflowType", propOrder = { "taskType" })
public class StartWorkflowElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "process")
	protected String process;

	// Name of the task template.
	@XmlAttribute(name = "taskTemplate")
	protected String taskTemplate;

	// Null when the attribute is absent, which differs from OPTIONAL; the caller has to choose the
	// default.
	@XmlAttribute(name = "comment")
	protected CommentRelevancyElement comment;

	// Null when absent, as with comment; neither constant is picked automatically.
	@XmlAttribute(name = "attachment")
	protected AttachmentRelevancyElement attachment;

	// Task type names; the first one starts the workflow.
	protected List<String> taskType;

	public String getProcess()
	{
		return this.process;
	}

	public void setProcess(String value)
	{
		this.process = value;
	}

	public String getTaskTemplate()
	{
		return this.taskTemplate;
	}

	public void setTaskTemplate(String value)
	{
		this.taskTemplate = value;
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

	// Creates the list on first use and returns it live, with no setter. Entries keep their XML
	// order, so inserting at index 0 changes which task type begins.
	public List<String> getTaskType()
	{
		if (this.taskType == null)
		{
			this.taskType = new ArrayList();
		}
		return this.taskType;
	}
}
