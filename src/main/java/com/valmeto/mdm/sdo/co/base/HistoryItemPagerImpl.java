/*
 * Adds the event and group lists to the pager properties inherited from PagerImpl, both kept as
 * SDO many-valued properties.
 */
package com.valmeto.mdm.sdo.co.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDO data object of the HistoryItemPager type.
 */
public class HistoryItemPagerImpl extends PagerImpl implements HistoryItemPager {

    @Override
    public List getEvent() {
        return getList("event");
    }

    @Override
    public void setEvent(List value) {
        // Copies the argument before setList, so the caller's list object is never handed over; a
        // null argument throws NullPointerException.
        setList("event", new ArrayList(value));
    }

    @Override
    public List getGroup() {
        return getList("group");
    }

    @Override
    public void setGroup(List value) {
        setList("group", new ArrayList(value));
    }
}
