package com.valmeto.mdm.cs.server.invoker;

import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import commonj.sdo.helper.HelperContext;

/**
 * The metadata repository of an ORS as the steps see it: its CO, view and entity elements by
 * path, and the SDO types of each namespace of the composite services.
 */
public interface Repository {

    MrmRepository getMrmRepository();

    HelperContext getHelperContext();

    /**
     * @return the element of the CO node, reference or relationship at the dotted path, or null
     */
    <T extends Element> T getCoElement(String path);

    /**
     * @return the view root or view node at the dotted path, or null
     */
    <T extends View> T getViewElement(String path);

    /**
     * @return the CO element at the path, else the view at the path, as an entity; null when
     *         neither exists
     */
    Entity getEntityElement(String path);

    SdoTypes getCoOrsTypes();

    SdoTypes getCsOrsTypes();

    SdoTypes getCoBaseTypes();

    SdoTypes getCsBaseTypes();

    SdoTypes getTaskBaseTypes();

    SdoTypes getCsRestTypes();

    SdoTypes getCoMetaTypes();

    SdoTypes getCustomTypes();
}
