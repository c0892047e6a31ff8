/*
 * Pairs a history event with the object as it stood at that event, both held as SDO properties
 * named event and object rather than as Java fields.
 */
package com.valmeto.mdm.sdo.co.base;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the HistoryEntity type.
 */
public class HistoryEntityImpl extends SDODataObject implements HistoryEntity {

    @Override
    public HistoryEvent getEvent() {
        return (HistoryEvent) getDataObject("event");
    }

    @Override
    public void setEvent(HistoryEvent value) {
        set("event", value);
    }

    @Override
    public CompositeObjectBase getObject() {
        // Same cast rule as getEvent: null passes through, while a stored object of another type
        // throws ClassCastException.
        return (CompositeObjectBase) getDataObject("object");
    }

    @Override
    public void setObject(CompositeObjectBase value) {
        set("object", value);
    }
}
