/*
 * Binds the content of the task configuration root as three repeated child lists, written in
 * propOrder order: task types, then templates, then triggers.
 */
package com.torsanor.cmx.server.datalayer.jaxb.taskconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The task configuration: task types, templates and triggers. ObjectFactory wraps it as the
 * taskConfiguration root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "taskConfigurationType", propOrder = { "taskType", "taskTemplate", "taskTrigger" })
public class TaskConfigurationElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected List<TaskTypeElement> taskType;

	protected List<TaskTemplateElement> taskTemplate;

	protected List<TaskTriggerElement> taskTrigger;

	// Each of the three getters creates its list on first call and returns the live list. There
	// are no setters, so a configuration is built by adding to these lists, and a missing section
	// reads as an empty list rather than null.
	public List<TaskTypeElement> getTaskType()
	{
		if (this.taskType == null)
		{
			this.taskType = new ArrayList();
		}
		return this.taskType;
	}

	public List<TaskTemplateElement> getTaskTemplate()
	{
		if (this.taskTemplate == null)
		{
			this.taskTemplate = new ArrayList();
		}
		return this.taskTemplate;
	}

	public List<TaskTriggerElement> getTaskTrigger()
	{
		if (this.taskTrigger == null)
		{
			this.taskTrigger = new ArrayList();
		}
		return this.taskTrigger;
	}
}
