/*
 * A composite-object node seen through its name, its full name and its XML schema type.
 */
package com.valmeto.mdm.cs.server.invoker;

import javax.xml.namespace.QName;

public interface Element {
	String getName();
	String getFullName();
	QName getXmlType();
}
