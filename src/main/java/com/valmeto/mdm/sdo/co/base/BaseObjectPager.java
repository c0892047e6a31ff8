package com.valmeto.mdm.sdo.co.base;

import java.util.List;

/**
 * A page of base object records.
 */
public interface BaseObjectPager extends Pager {

    /**
     * @return the live list of the base objects of the page
     */
    List getItem();

    void setItem(List value);

    /**
     * @return the live list of the link values
     */
    List<Link> getLink();
}
