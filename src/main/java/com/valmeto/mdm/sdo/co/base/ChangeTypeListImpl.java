/*
 * Backs ChangeTypeList with the changeType list property of an EclipseLink SDODataObject.
 */
package com.valmeto.mdm.sdo.co.base;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the ChangeTypeList type.
 */
public class ChangeTypeListImpl extends SDODataObject implements ChangeTypeList {

    @Override
    public List getChangeType() {
        return getList("changeType");
    }

    @Override
    public void setChangeType(List value) {
        // The list is copied, so later changes to the caller's list do not reach this object; a
        // null value throws a NullPointerException.
        setList("changeType", new ArrayList(value));
    }
}
