package com.valmeto.mdm.sdo.co.base;

import java.util.List;

/**
 * The SDO data object of the MatchedEntityPager type.
 */
public class MatchedEntityPagerImpl extends PagerImpl implements MatchedEntityPager {

    @Override
    public List getMatchedEntity() {
        return getList("matchedEntity");
    }

    @Override
    public void setMatchedEntity(List value) {
        setList("matchedEntity", value);
    }
}
