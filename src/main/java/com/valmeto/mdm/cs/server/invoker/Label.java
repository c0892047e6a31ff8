package com.valmeto.mdm.cs.server.invoker;

/**
 * The localized label of a CO element and its label formats, the patterns whose {field}
 * placeholders name fields of the element.
 */
public interface Label {

    String getBELabel();

    String getNewFormat();

    String getExistsFormat();

    String getTaskFormat();

    String getNoFieldsFormat();
}
