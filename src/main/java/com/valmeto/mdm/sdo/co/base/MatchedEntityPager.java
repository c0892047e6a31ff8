package com.valmeto.mdm.sdo.co.base;

import java.util.List;

/**
 * A page of the business entities that match the entity of a match request.
 */
public interface MatchedEntityPager extends Pager {

    /**
     * @return the live list of the matched entities of the page
     */
    List getMatchedEntity();

    void setMatchedEntity(List value);
}
