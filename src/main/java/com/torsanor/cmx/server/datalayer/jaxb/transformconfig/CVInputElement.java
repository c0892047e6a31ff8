/*
 * A CVInOutElement used as a transformation input. It adds nothing, so it carries only the
 * inherited name, field, value and nullValue attributes.
 */
package com.torsanor.cmx.server.datalayer.jaxb.transformconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * An input of a transformation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cvInputType", propOrder = {})
public class CVInputElement extends CVInOutElement
{
	private static final long serialVersionUID = 1L;
}
