package com.torsanor.cmx.server.datalayer.jaxb.coconfig;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Tells a record icon from an entity icon.
 */
@XmlType(name = "iconNameEnum")
@XmlEnum
public enum IconNameElement
{
	RECORD,
	ENTITY;
}
