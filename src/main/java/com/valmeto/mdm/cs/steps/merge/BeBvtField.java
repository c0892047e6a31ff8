package com.valmeto.mdm.cs.steps.merge;

import com.quanotro.sif.message.BvtField;

/**
 * A BVT field of a business entity record: the field with the base object record (ROWID_OBJECT)
 * its value comes from.
 */
public class BeBvtField extends BvtField {

    private static final long serialVersionUID = 1L;

    private String rowidObject;

    public BeBvtField(BvtField field) {
        super(field.getName(), field.getValue(), field.getRowidLineage(), field.getSystemName(), field.getSourceKey());
    }

    public String getRowidObject() {
        return rowidObject;
    }

    public void setRowidObject(String rowidObject) {
        this.rowidObject = rowidObject;
    }
}
