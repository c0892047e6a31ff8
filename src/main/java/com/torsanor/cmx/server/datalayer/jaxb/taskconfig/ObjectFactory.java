/*
 * Registry that JAXB reads to bind the task configuration types. It holds a factory method for
 * each element type and one declaration that makes taskConfiguration the root element. That root
 * is in the same namespace as the package schema, so the root and its qualified children share one
 * namespace. Each create method returns a new instance and keeps no state.
 */
package com.torsanor.cmx.server.datalayer.jaxb.taskconfig;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory
{
	private static final QName _TaskConfiguration_QNAME = new QName("http://www.valmeto.com/mdm/TaskConfiguration", "taskConfiguration");

	public TaskConfigurationElement createTaskConfigurationElement()
	{
		return new TaskConfigurationElement();
	}

	public TaskTypeElement createTaskTypeElement()
	{
		return new TaskTypeElement();
	}

	public RoleElement createRoleElement()
	{
		return new RoleElement();
	}

	public TaskActionConfigElement createTaskActionConfigElement()
	{
		return new TaskActionConfigElement();
	}

	public TaskTemplateElement createTaskTemplateElement()
	{
		return new TaskTemplateElement();
	}

	public StartWorkflowElement createStartWorkflowElement()
	{
		return new StartWorkflowElement();
	}

	public TaskTriggerElement createTaskTriggerElement()
	{
		return new TaskTriggerElement();
	}

	/**
	 * Declares taskConfiguration as a global root element, since the wrapped type carries no root annotation.
	 */
	@XmlElementDecl(namespace = "http://www.valmeto.com/mdm/TaskConfiguration", name = "taskConfiguration")
	public JAXBElement<TaskConfigurationElement> createTaskConfiguration(TaskConfigurationElement value)
	{
		// A null scope is taken as the global scope, which fits a top-level declaration, and a
		// null value gives a nil element.
		return new JAXBElement(_TaskConfiguration_QNAME, TaskConfigurationElement.class, null, value);
	}
}
