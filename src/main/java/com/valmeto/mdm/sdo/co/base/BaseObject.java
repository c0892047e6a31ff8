package com.valmeto.mdm.sdo.co.base;

import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;

/**
 * A node of a composite object stored in a base object: its rowid, its label and its effective
 * period, and its key.
 */
public interface BaseObject extends CompositeObjectBase {

    String getRowidObject();

    void setRowidObject(String value);

    String getLabel();

    void setLabel(String value);

    EffectivePeriod getEffectivePeriod();

    void setEffectivePeriod(EffectivePeriod value);

    Key getKey();

    void setKey(Key value);
}
