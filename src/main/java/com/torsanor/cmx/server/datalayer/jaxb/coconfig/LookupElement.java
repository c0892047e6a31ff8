package com.torsanor.cmx.server.datalayer.jaxb.coconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A lookup object; it has only the common node properties.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lookupType", propOrder = {})
public class LookupElement extends SimpleElement
{
	private static final long serialVersionUID = 1L;
}
