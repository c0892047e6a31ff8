/*
 * A CVInOutElement used as a transformation output. It adds nothing, so it carries only the
 * inherited name, field, value and nullValue attributes.
 */
package com.torsanor.cmx.server.datalayer.jaxb.transformconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * An output of a transformation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cvOutputType", propOrder = {})
public class CVOutputElement extends CVInOutElement
{
	private static final long serialVersionUID = 1L;
}
