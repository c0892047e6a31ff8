package com.torsanor.cmx.server.datalayer.jaxb.taskconfig;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Whether a task comment may or must be given.
 */
@XmlType(name = "commentRelevancyEnum")
@XmlEnum
public enum CommentRelevancyElement
{
	OPTIONAL,
	MANDATORY;
}
