package com.torsanor.cmx.server.datalayer.jaxb.viewconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The view configuration: its view roots in document order. ObjectFactory wraps it as the
 * viewConfiguration root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "viewConfigurationType", propOrder = { "viewRoot" })
public class ViewConfigurationElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected List<ViewRootElement> viewRoot;

	public List<ViewRootElement> getViewRoot()
	{
		if (this.viewRoot == null)
		{
			this.viewRoot = new ArrayList();
		}
		return this.viewRoot;
	}
}
