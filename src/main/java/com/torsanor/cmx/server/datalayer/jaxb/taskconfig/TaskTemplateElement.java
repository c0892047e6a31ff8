/*
 * JAXB binding for a task template. Field access binds every field directly, and each one is an
 * XML attribute, so the element has no child elements and the empty propOrder has nothing to
 * order. All values stay raw strings: nothing here parses or checks the priority or the due date,
 * and an absent attribute leaves its field null.
 */
package com.torsanor.cmx.server.datalayer.jaxb.taskconfig;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Initial title, priority, due date and comment of a new task.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "taskTemplateType", propOrder = {})
public class TaskTemplateElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "name")
	protected String name;

	@XmlAttribute(name = "title")
	protected String title;

	// The raw attribute text; no conversion to any priority type happens here.
	@XmlAttribute(name = "priority")
	protected String priority;

	// Due date expression, read relative to the time the task is made.
	@XmlAttribute(name = "dueDate")
	protected String dueDate;

	@XmlAttribute(name = "comment")
	protected String comment;

	public String getName()
	{
		return this.name;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setTitle(String value)
	{
		this.title = value;
	}

	public String getPriority()
	{
		return this.priority;
	}

	public void setPriority(String value)
	{
		this.priority = value;
	}

	public String getDueDate()
	{
		return this.dueDate;
	}

	public void setDueDate(String value)
	{
		this.dueDate = value;
	}

	public String getComment()
	{
		return this.comment;
	}

	public void setComment(String value)
	{
		this.comment = value;
	}
}
