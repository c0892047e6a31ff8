package com.valmeto.mdm.cs.server.rest;

import com.valmeto.mdm.cs.server.CoPathItem;
import com.valmeto.mdm.cs.server.invoker.StepContext;

import commonj.sdo.DataObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Makes the relative links of the response absolute: a link whose href starts with "/" (such as
 * the metadata's "/lookup/{ors}/id-label/Person/Address/Country") gets the server URL and the web
 * application's path before it, and the call's ORS in place of {ors}. Only links of the given
 * relations are changed; with none given, every relative link is.
 */
public class ExternalizeLinks extends Decorator {

    private final List<String> hrefRels;

    public ExternalizeLinks(StepContext stepContext, String... hrefRels) {
        super(stepContext);
        this.hrefRels = Arrays.asList(hrefRels);
    }

    @Override
    public void handle(DataObject dataObject, List<CoPathItem> path) {
        if (!isLink(dataObject)) {
            return;
        }
        String href = dataObject.getString(HREF);
        if (href != null && href.startsWith("/") && (hrefRels.isEmpty() || hrefRels.contains(dataObject.getString(REL)))) {
            dataObject.setString(HREF, createServerUrl(href, Collections.emptyMap()));
        }
    }
}
