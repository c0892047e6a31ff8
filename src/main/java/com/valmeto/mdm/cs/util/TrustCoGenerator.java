package com.valmeto.mdm.cs.util;

import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.bvt.TrustWinner;
import com.valmeto.mdm.sdo.co.base.TrustData;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.List;
import java.util.Map;

/**
 * Fills the trust object of a record: for each column whose value won by trust and that the CO maps
 * to a property of the trust object, a TrustData with the trust the value won with, and the
 * validation data the subclass adds.
 */
public abstract class TrustCoGenerator {

    private final BoToCoConverter boConverter;

    private final BvtCalculator bvtCalculator;

    protected TrustCoGenerator(final BoToCoConverter boConverter, final BvtCalculator bvtCalculator) {
        this.boConverter = boConverter;
        this.bvtCalculator = bvtCalculator;
    }

    public BoToCoConverter getBoConverter() {
        return boConverter;
    }

    /**
     * @param trustSdo the trust object of the record, with a TrustData property per field
     * @param xrefs the cross-reference rows of the record
     * @param columnToField the CO field name of each column
     */
    public void generate(final DataObject trustSdo, final List<XrefRow> xrefs, final Map<String, String> columnToField) {
        for (TrustWinner winner : bvtCalculator.calculateTrustWinners(xrefs)) {
            String field = columnToField.get(winner.getColumnName());
            Property property = field == null ? null : trustSdo.getInstanceProperty(field);
            if (property == null || winner.getTrustScore() == null) {
                continue;
            }
            TrustData trustData = (TrustData) trustSdo.createDataObject(property);
            trustData.setTrustScore(winner.getTrustScore());
            trustData.setValid(true);
            addValidationData(winner, trustData);
        }
    }

    /**
     * Adds to the trust data what validation says of the winning value.
     */
    protected abstract void addValidationData(final TrustWinner winner, final TrustData trustData);
}
