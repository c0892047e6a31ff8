/*
 * Adds validation details from the cross-reference's validation row to trust data: a nonzero
 * <column>_VOK marks the value valid, while zero marks it invalid and copies <column>_VPC as the
 * downgrade percentage.
 */
package com.valmeto.mdm.cs.util;

import com.valmeto.mdm.boc.VxrRow;
import com.valmeto.mdm.bvt.TrustWinner;
import com.valmeto.mdm.sdo.co.base.TrustData;

import org.apache.commons.lang.BooleanUtils;

public class TrustXrefCoGenerator extends TrustCoGenerator {

    protected TrustXrefCoGenerator(final BoToCoConverter boConverter, final BvtCalculator bvtCalulator) {
        super(boConverter, bvtCalulator);
    }

    @Override
    protected void addValidationData(final TrustWinner winner, final TrustData trustData) {
        VxrRow vxrRow = winner.getXref().getVxrRow();
        String vok =  winner.getColumnName()+"_VOK";
        // With no row or no _VOK column for this winner, the trust data is left unchanged; for
        // column NAME, NAME_VOK of 0 gives valid false and a downgrade read from NAME_VPC.
        if (vxrRow != null && vxrRow.getFieldNames().contains(vok)) {
            final boolean valid = BooleanUtils.toBoolean(vxrRow.getInteger(vok).intValue());
            trustData.setValid(valid);
            if (!valid) {
                trustData.setDowngradePerCent(vxrRow.getBigDecimal(winner.getColumnName()+"_VPC").doubleValue());
            }
        }

    }


}
