package com.valmeto.mdm.cs.server.rest;

import com.valmeto.mdm.cs.server.CoPathItem;
import com.valmeto.mdm.cs.server.invoker.StepContext;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * What a REST call asks for, read from the HTTP request of a step context. The CO path of a
 * request is parsed once and kept as a request attribute.
 */
public final class RestCall {

    private static final String PATH_ITEMS_ATTRIBUTE = RestCall.class.getName() + ".pathItems";

    private RestCall() {
    }

    /**
     * @return the CO elements and ids the request URL names, for example Person/12 then Address;
     *         null when the URL is not a composite-service URL
     */
    @SuppressWarnings("unchecked")
    public static List<CoPathItem> getPathItems(StepContext stepContext) {
        HttpServletRequest request = stepContext.getHttpRequest();
        List<CoPathItem> pathItems = (List<CoPathItem>) request.getAttribute(PATH_ITEMS_ATTRIBUTE);
        if (pathItems == null) {
            pathItems = RestUrlUtil.getRestUrlMatch(request, stepContext.getMrmRepository());
            request.setAttribute(PATH_ITEMS_ATTRIBUTE, pathItems);
        }
        return pathItems;
    }
}
