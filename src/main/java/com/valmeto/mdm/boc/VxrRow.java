package com.valmeto.mdm.boc;

import com.torsanor.cmx.server.datalayer.access.AbstractDataObject;

import java.math.BigDecimal;

/**
 * The validation outcome of one cross-reference row (its _VXR row): for each validation-enabled column
 * C, C_VOK (1 when no rule downgrades it), C_VPC (the percentage its trust is downgraded by) and C_RMT
 * (1 when the downgrade keeps at least the minimum trust).
 */
public class VxrRow extends AbstractDataObject {

    private static final long serialVersionUID = 1L;

    public VxrRow() {
        super("ROWID_XREF");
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
