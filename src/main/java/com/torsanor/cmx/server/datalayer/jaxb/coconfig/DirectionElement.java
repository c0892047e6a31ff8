package com.torsanor.cmx.server.datalayer.jaxb.coconfig;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Direction of a relationship; the XML value of each constant is its name.
 */
@XmlType(name = "directionEnum")
@XmlEnum
public enum DirectionElement
{
	ENTITY_1_TO_ENTITY_2,
	ENTITY_2_TO_ENTITY_1,
	BI_DIRECTIONAL;

	// The XML value is the constant name.
	public String value()
	{
		return name();
	}

	// Throws IllegalArgumentException for a value that names no constant, and
	// NullPointerException for null.
	public static DirectionElement fromValue(String v)
	{
		return valueOf(v);
	}
}
