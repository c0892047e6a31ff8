/*
 * Maps the componentContainer root element, which the object factory declares in the start page
 * namespace. Its only content is an ordered list of layout elements.
 */
package com.torsanor.cmx.server.datalayer.jaxb.e360.startpage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "componentContainerType", propOrder = { "layout" })
public class ComponentContainerTypeElement implements Serializable
{
	private static final long serialVersionUID = 1L;
	protected List<LayoutTypeElement> layout;

	// Never returns null, so a container with no layout elements yields an empty list.
	public List<LayoutTypeElement> getLayout()
	{
		if (this.layout == null)
		{
			this.layout = new ArrayList();
		}
		return this.layout;
	}
}
