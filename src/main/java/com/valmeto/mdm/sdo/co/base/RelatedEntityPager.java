package com.valmeto.mdm.sdo.co.base;

import java.util.List;

/**
 * A page of entities related to a business entity.
 */
public interface RelatedEntityPager extends Pager {

    /**
     * @return the live list of the related entities of the page
     */
    List getRelatedEntity();

    void setRelatedEntity(List value);
}
