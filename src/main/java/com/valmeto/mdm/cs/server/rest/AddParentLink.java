package com.valmeto.mdm.cs.server.rest;

import com.valmeto.mdm.cs.server.CoPathItem;
import com.valmeto.mdm.cs.server.invoker.StepContext;

import commonj.sdo.DataObject;

import java.util.List;

/**
 * Gives each child record of a CO or view node in the response a "parent" link to the REST URL of
 * the record that holds it. A root record has no parent.
 */
public class AddParentLink extends Decorator {

    public static final String REL_PARENT = "parent";

    public AddParentLink(StepContext stepContext, String... keep) {
        super(stepContext, keep);
    }

    @Override
    public void handle(DataObject dataObject, List<CoPathItem> path) {
        if (isBaseObject(dataObject) && isAddressable(dataObject)) {
            List<CoPathItem> restPath = getRestPath(path);
            if (restPath.size() > 1) {
                addLink(dataObject, REL_PARENT, createUrl(restPath.subList(0, restPath.size() - 1), getKeptParameters()));
            }
        }
    }
}
