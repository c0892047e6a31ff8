package com.valmeto.mdm.cs.server.invoker;

import javax.xml.namespace.QName;

/**
 * A business entity element: a CO element or a view, by its name, full name and XML type.
 */
public interface Entity {

    String getName();

    String getFullName();

    QName getXmlType();
}
