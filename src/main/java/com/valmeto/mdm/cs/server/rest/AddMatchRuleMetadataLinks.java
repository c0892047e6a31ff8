package com.valmeto.mdm.cs.server.rest;

import com.valmeto.mdm.cs.server.CoPathItem;
import com.valmeto.mdm.cs.server.invoker.StepContext;

import commonj.sdo.DataObject;

import java.util.List;
import java.util.Map;

/**
 * Gives the metadata of each match rule in the response (a co-meta object of a MatchRule type with
 * a name) a "self" link: the request's URL narrowed to that rule by the matchRule parameter.
 */
public class AddMatchRuleMetadataLinks extends Decorator {

    public static final String MATCH_RULE_PARAMETER = "matchRule";

    public AddMatchRuleMetadataLinks(StepContext stepContext) {
        super(stepContext);
    }

    @Override
    public void handle(DataObject dataObject, List<CoPathItem> path) {
        if (AddMetadataPagerLinks.CO_META_URI.equals(dataObject.getType().getURI())
                && dataObject.getType().getName().startsWith("MatchRule")
                && dataObject.getType().getProperty("name") != null && dataObject.isSet("name")) {
            Map<String, Object> parameters = getKeptParameters();
            parameters.put(MATCH_RULE_PARAMETER, dataObject.getString("name"));
            addLink(dataObject, AddSelfLink.REL_SELF, createUrl(getRestPath(path), parameters));
        }
    }
}
