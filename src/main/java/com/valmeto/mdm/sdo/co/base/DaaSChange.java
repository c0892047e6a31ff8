package com.valmeto.mdm.sdo.co.base;

/**
 * A change made from data of a data-as-a-service provider: the object before and after it.
 */
public interface DaaSChange {

    CompositeObjectBase getBefore();

    void setBefore(CompositeObjectBase value);

    CompositeObjectBase getAfter();

    void setAfter(CompositeObjectBase value);
}
