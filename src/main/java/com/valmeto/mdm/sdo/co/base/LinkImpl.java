/*
 * Keeps a link's href and rel as two string properties of this SDO data object, read with
 * getString and written with set.
 */
package com.valmeto.mdm.sdo.co.base;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the Link type.
 */
public class LinkImpl extends SDODataObject implements Link {

    @Override
    public String getHref() {
        return getString("href");
    }

    @Override
    public void setHref(String value) {
        set("href", value);
    }

    @Override
    public String getRel() {
        return getString("rel");
    }

    @Override
    public void setRel(String value) {
        set("rel", value);
    }
}
