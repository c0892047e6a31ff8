package com.quanotro.sif.message.hm;

import com.quanotro.sif.message.RecordKey;

/**
 * The key of a record together with the uid of the object it is a record of, such as
 * BASE_OBJECT.C_ADDRESS, for keys of records of different objects held together.
 */
public class QuanotroObjectRecordKey extends RecordKey {

    private static final long serialVersionUID = 1L;

    private String quanotroObjectUid;

    public String getQuanotroObjectUid() {
        return quanotroObjectUid;
    }

    public void setQuanotroObjectUid(String quanotroObjectUid) {
        this.quanotroObjectUid = quanotroObjectUid;
    }

    @Override
    public String toString() {
        return quanotroObjectUid + " " + super.toString();
    }
}
