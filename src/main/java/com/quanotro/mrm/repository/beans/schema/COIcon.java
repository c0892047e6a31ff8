package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.IconElement;

import java.io.Serializable;

/**
 * An icon of a CO root: a record icon or an entity icon, and how its value is read.
 */
public class COIcon implements Serializable {

    private static final long serialVersionUID = 1L;

    private final IconElement dataObject;

    public COIcon(IconElement dataObject) {
        this.dataObject = dataObject;
    }

    public IconElement getDataObject() {
        return dataObject;
    }
}
