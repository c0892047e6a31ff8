/*
 * With no explicit XML values, each constant is written and read by its name, IN or NOT_IN.
 */
package com.torsanor.cmx.server.datalayer.jaxb.coconfig;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Operator of a static filter.
 */
@XmlType(name = "filterOperatorEnum")
@XmlEnum
public enum FilterOperatorElement
{
	IN,
	NOT_IN;
}
