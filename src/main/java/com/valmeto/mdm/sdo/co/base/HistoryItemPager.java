package com.valmeto.mdm.sdo.co.base;

import java.util.List;

/**
 * A page of history events, or of history event groups, of a business entity.
 */
public interface HistoryItemPager extends Pager {

    List getEvent();

    void setEvent(List value);

    List getGroup();

    void setGroup(List value);
}
