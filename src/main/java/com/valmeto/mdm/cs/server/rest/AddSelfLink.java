package com.valmeto.mdm.cs.server.rest;

import com.valmeto.mdm.cs.server.CoPathItem;
import com.valmeto.mdm.cs.server.invoker.StepContext;

import commonj.sdo.DataObject;

import java.util.List;

/**
 * Gives each record of a CO or view node in the response a "self" link to its own REST URL.
 */
public class AddSelfLink extends Decorator {

    public static final String REL_SELF = "self";

    public AddSelfLink(StepContext stepContext, String... keep) {
        super(stepContext, keep);
    }

    @Override
    public void handle(DataObject dataObject, List<CoPathItem> path) {
        if (isBaseObject(dataObject) && isAddressable(dataObject)) {
            addLink(dataObject, REL_SELF, createUrl(getRestPath(path), getKeptParameters()));
        }
    }
}
