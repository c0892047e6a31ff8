package com.valmeto.mdm.sdo.co.base;

import java.util.Date;
import java.util.List;

/**
 * A history event of a business entity: the changes made at one time, by whom, of which types and to which objects.
 */
public interface HistoryEvent {

    String getEventId();

    void setEventId(String value);

    Date getEventDate();

    void setEventDate(Date value);

    String getUser();

    void setUser(String value);

    List getChangeType();

    void setChangeType(List value);

    List getChangedObject();

    void setChangedObject(List value);
}
