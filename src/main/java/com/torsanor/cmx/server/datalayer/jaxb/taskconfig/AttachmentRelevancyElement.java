package com.torsanor.cmx.server.datalayer.jaxb.taskconfig;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Whether a task attachment may or must be given.
 */
@XmlType(name = "attachmentRelevancyEnum")
@XmlEnum
public enum AttachmentRelevancyElement
{
	OPTIONAL,
	MANDATORY;
}
