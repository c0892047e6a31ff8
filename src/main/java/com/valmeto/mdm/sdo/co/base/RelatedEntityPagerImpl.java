package com.valmeto.mdm.sdo.co.base;

import java.util.List;

/**
 * The SDO data object of the RelatedEntityPager type.
 */
public class RelatedEntityPagerImpl extends PagerImpl implements RelatedEntityPager {

    @Override
    public List getRelatedEntity() {
        return getList("relatedEntity");
    }

    @Override
    public void setRelatedEntity(List value) {
        setList("relatedEntity", value);
    }
}
