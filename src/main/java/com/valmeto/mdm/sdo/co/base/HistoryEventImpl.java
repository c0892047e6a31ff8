/*
 * Backs HistoryEvent with SDO properties: single values go through the typed getters getString and
 * getDate, and the two lists go through getList and setList.
 */
package com.valmeto.mdm.sdo.co.base;

import java.util.Date;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the HistoryEvent type.
 */
public class HistoryEventImpl extends SDODataObject implements HistoryEvent {

    @Override
    public String getEventId() {
        return getString("eventId");
    }

    @Override
    public void setEventId(String value) {
        set("eventId", value);
    }

    @Override
    public Date getEventDate() {
        return getDate("eventDate");
    }

    @Override
    public void setEventDate(Date value) {
        set("eventDate", value);
    }

    @Override
    public String getUser() {
        return getString("user");
    }

    @Override
    public void setUser(String value) {
        set("user", value);
    }

    @Override
    public List getChangeType() {
        // Returns the property's live list, so adding to it changes the event directly without
        // calling the setter.
        return getList("changeType");
    }

    @Override
    public void setChangeType(List value) {
        // The caller's list is copied into a new ArrayList first, so this call never hands the
        // caller's own list object to setList. A null argument throws NullPointerException in the
        // ArrayList constructor.
        setList("changeType", new ArrayList(value));
    }

    @Override
    public List getChangedObject() {
        return getList("changedObject");
    }

    @Override
    public void setChangedObject(List value) {
        // Copies the list the same way as setChangeType, with the same NullPointerException on
        // null.
        setList("changedObject", new ArrayList(value));
    }
}
