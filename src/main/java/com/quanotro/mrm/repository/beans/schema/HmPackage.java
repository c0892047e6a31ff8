package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposHmPackageDataObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A package that Hub Management uses in one sandbox, for one use (its package usage type), with
 * the columns it shows.
 */
public class HmPackage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ReposHmPackageDataObject dataObject;

    private final List<HmColumnPackage> packageColumns = new ArrayList<>();

    public HmPackage(ReposHmPackageDataObject dataObject) {
        this.dataObject = dataObject;
    }

    public ReposHmPackageDataObject getDataObject() {
        return dataObject;
    }

    /**
     * @return the rowid of the package usage type, without the blanks that pad a CHAR rowid
     */
    public String getRowidHmPkgUsageType() {
        return dataObject.getRowidHmPkgUsageType().trim();
    }

    /**
     * @return the live list of the package's columns
     */
    public List<HmColumnPackage> getPackageColumns() {
        return packageColumns;
    }

    /**
     * @return the repository's package this one uses, compared without padding blanks, or null
     */
    public MrmPackage getParentPackage(MrmRepository repository) {
        for (MrmPackage pack : repository.getPackages()) {
            if (pack.getRowid().trim().equals(dataObject.getRowidPackage().trim())) {
                return pack;
            }
        }
        return null;
    }
}
