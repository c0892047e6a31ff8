package com.valmeto.mdm.cs.server.rest;

import com.valmeto.mdm.cs.server.CoPathItem;
import com.valmeto.mdm.cs.server.invoker.StepContext;

import commonj.sdo.DataObject;

import java.util.List;
import java.util.Map;

/**
 * Gives each history event in the response (an object with an eventId) a "details" link: the
 * REST URL of its record narrowed to the event by the eventId parameter.
 */
public class AddHistoryEventLinks extends Decorator {

    public static final String EVENT_ID = "eventId";
    public static final String REL_DETAILS = "details";

    public AddHistoryEventLinks(StepContext stepContext) {
        super(stepContext);
    }

    @Override
    public void handle(DataObject dataObject, List<CoPathItem> path) {
        if (dataObject.getType().getProperty(EVENT_ID) != null && dataObject.isSet(EVENT_ID)) {
            Map<String, Object> parameters = getKeptParameters();
            parameters.put(EVENT_ID, dataObject.getString(EVENT_ID));
            addLink(dataObject, REL_DETAILS, createUrl(getRestPath(path), parameters));
        }
    }
}
