package com.torsanor.cmx.server.datalayer.repository.table;

import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.io.Serializable;

/**
 * A package of the ORS as the server addresses it. A wrapper package is the one a base object has
 * under its own name, so it is addressed as that base object.
 */
public class ReposPackage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String physicalName;

    private final boolean wrapperPackage;

    public ReposPackage(String physicalName, boolean wrapperPackage) {
        this.physicalName = physicalName;
        this.wrapperPackage = wrapperPackage;
    }

    /**
     * @return the package of the name; a wrapper package when the repository has a base object of
     *         that name
     */
    public static ReposPackage getPackage(MrmRepository repository, String name) {
        return new ReposPackage(name, repository.findBaseObjectByName(name) != null);
    }

    public String getPhysicalName() {
        return physicalName;
    }

    public boolean isWrapperPackage() {
        return wrapperPackage;
    }
}
