package com.torsanor.cmx.server.datalayer.jaxb.coconfig;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Tells how an icon's value is read.
 */
@XmlType(name = "iconTypeEnum")
@XmlEnum
public enum IconTypeElement
{
	HM,
	EXTERNAL,
	IMAGE,
	FIELD;
}
