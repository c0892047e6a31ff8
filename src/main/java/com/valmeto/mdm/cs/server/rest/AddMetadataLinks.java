package com.valmeto.mdm.cs.server.rest;

import com.valmeto.mdm.cs.server.CoPathItem;
import com.valmeto.mdm.cs.server.invoker.StepContext;

import commonj.sdo.DataObject;

import java.util.Collections;
import java.util.List;

/**
 * Gives the metadata of each business entity in the response (a co-meta object with a name that no
 * other named co-meta object holds) a "list" link to the REST URL of the entity's records.
 */
public class AddMetadataLinks extends Decorator {

    public static final String REL_LIST = "list";

    public AddMetadataLinks(StepContext stepContext) {
        super(stepContext);
    }

    @Override
    public void handle(DataObject dataObject, List<CoPathItem> path) {
        if (isNamedMetadata(dataObject)) {
            DataObject container = dataObject.getContainer();
            if (container == null || !isNamedMetadata(container)) {
                addLink(dataObject, REL_LIST, createUrl(Collections.singletonList(
                        new CoPathItem(dataObject.getString("name"), null)), Collections.emptyMap()));
            }
        }
    }

    private static boolean isNamedMetadata(DataObject dataObject) {
        return AddMetadataPagerLinks.CO_META_URI.equals(dataObject.getType().getURI())
                && dataObject.getType().getProperty("name") != null && dataObject.isSet("name");
    }
}
