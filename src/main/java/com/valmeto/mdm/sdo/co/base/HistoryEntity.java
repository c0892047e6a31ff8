package com.valmeto.mdm.sdo.co.base;

/**
 * A business entity as a history event left it: the event and the entity as of its date.
 */
public interface HistoryEntity {

    HistoryEvent getEvent();

    void setEvent(HistoryEvent value);

    CompositeObjectBase getObject();

    void setObject(CompositeObjectBase value);
}
