package com.valmeto.mdm.boc;

import com.torsanor.cmx.server.datalayer.access.AbstractDataObject;

import java.math.BigDecimal;

/**
 * The validation outcome of a base object record (its _VCT row), column by column as in VxrRow.
 */
public class VctRow extends AbstractDataObject {

    private static final long serialVersionUID = 1L;

    public VctRow() {
        super("ROWID_OBJECT");
    }

    @Override
    public Integer getInteger(String column) {
        return super.getInteger(column);
    }

    @Override
    public Long getLong(String column) {
        return super.getLong(column);
    }

    public BigDecimal getBigDecimal(String column) {
        return getDecimal(column);
    }
}
