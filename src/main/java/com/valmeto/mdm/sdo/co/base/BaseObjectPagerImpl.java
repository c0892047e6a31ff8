/*
 * Maps the item and link lists of the pager to the properties of the same names through the
 * inherited list accessors.
 */
package com.valmeto.mdm.sdo.co.base;

import java.util.List;

/**
 * The SDO data object of the BaseObjectPager type.
 */
public class BaseObjectPagerImpl extends PagerImpl implements BaseObjectPager {

    @Override
    public List getItem() {
        return getList("item");
    }

    @Override
    public void setItem(List value) {
        setList("item", value);
    }

    /**
     * The cast is unchecked: element types of the link list are not verified when it is read.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Link> getLink() {
        return getList("link");
    }
}
