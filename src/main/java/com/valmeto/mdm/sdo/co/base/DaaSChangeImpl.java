/*
 * Keeps the before and after objects of a change as two properties of this data object. Both are
 * read back through getDataObject and cast to CompositeObjectBase.
 */
package com.valmeto.mdm.sdo.co.base;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the DaaSChange type.
 */
public class DaaSChangeImpl extends SDODataObject implements DaaSChange {

    @Override
    public CompositeObjectBase getBefore() {
        // A null result passes the cast. Any non-null value must be a CompositeObjectBase, or the
        // cast throws ClassCastException.
        return (CompositeObjectBase) getDataObject("before");
    }

    @Override
    public void setBefore(CompositeObjectBase value) {
        set("before", value);
    }

    @Override
    public CompositeObjectBase getAfter() {
        return (CompositeObjectBase) getDataObject("after");
    }

    @Override
    public void setAfter(CompositeObjectBase value) {
        set("after", value);
    }
}
