package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposHmPackageColumnDataObject;

import java.io.Serializable;

/**
 * A column of a Hub Management package.
 */
public class HmColumnPackage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ReposHmPackageColumnDataObject dataObject;

    public HmColumnPackage(ReposHmPackageColumnDataObject dataObject) {
        this.dataObject = dataObject;
    }

    /**
     * @return the rowid of the column, named as the package's query selects it
     */
    public String getColumnRowid() {
        return dataObject.getColumnRowid();
    }
}
