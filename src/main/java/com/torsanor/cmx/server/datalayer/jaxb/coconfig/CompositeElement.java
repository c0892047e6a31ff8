/*
 * Abstract JAXB base that adds two repeated elements, child and referenceOne, in that order, to
 * what SimpleElement binds. Both getters create their list on the first call and hand back the
 * live list, so subclasses and callers fill it in place instead of setting it.
 */
package com.torsanor.cmx.server.datalayer.jaxb.coconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A node that holds child nodes and single references to other objects besides its fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "compositeType", propOrder = { "child", "referenceOne" })
public abstract class CompositeElement extends SimpleElement
{
	private static final long serialVersionUID = 1L;

	protected List<ChildElement> child;

	protected List<ReferenceOneElement> referenceOne;

	public List<ChildElement> getChild()
	{
		if (this.child == null)
		{
			this.child = new ArrayList();
		}
		return this.child;
	}

	public List<ReferenceOneElement> getReferenceOne()
	{
		if (this.referenceOne == null)
		{
			this.referenceOne = new ArrayList();
		}
		return this.referenceOne;
	}
}
