package com.valmeto.mdm.sdo.co.base;

/**
 * A link of an object: its address and its relation.
 */
public interface Link {

    String getHref();

    void setHref(String value);

    String getRel();

    void setRel(String value);
}
