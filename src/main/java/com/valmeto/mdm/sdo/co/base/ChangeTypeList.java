package com.valmeto.mdm.sdo.co.base;

import java.util.List;

/**
 * The change types a history listing is limited to, by name (BO, XREF, BVT, MERGE, ...).
 */
public interface ChangeTypeList {

    List getChangeType();

    void setChangeType(List value);
}
