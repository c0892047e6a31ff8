package com.valmeto.mdm.sdo.co.base;

import java.util.List;

/**
 * The SDO data object of the Root type.
 */
public class RootImpl extends BaseObjectImpl implements Root {

    @Override
    @SuppressWarnings("unchecked")
    public List<Link> getLink() {
        return getList("link");
    }
}
