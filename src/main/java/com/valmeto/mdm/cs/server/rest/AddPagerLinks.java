package com.valmeto.mdm.cs.server.rest;

import com.valmeto.mdm.cs.server.CoPathItem;
import com.valmeto.mdm.cs.server.CoSdoTypeHelper;
import com.valmeto.mdm.cs.server.invoker.StepContext;

import commonj.sdo.DataObject;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Gives each page of records in the response its "next" and "previous" links: the page's REST URL
 * asking for the following or the preceding page of the same size through the page's search token.
 * firstRecord counts from 1; there is no next page past recordCount (without a count, after a page
 * that is not full) and no previous page before the first record. Pages of
 * metadata are left to {@link AddMetadataPagerLinks}.
 */
public class AddPagerLinks extends Decorator {

    public static final String REL_NEXT = "next";
    public static final String REL_PREVIOUS = "previous";
    public static final String FIRST_RECORD = "firstRecord";
    public static final String RECORDS_TO_RETURN = "recordsToReturn";
    public static final String SEARCH_TOKEN = "searchToken";

    public AddPagerLinks(StepContext stepContext, String... keep) {
        super(stepContext, keep);
    }

    /**
     * @return whether the page's links are this decorator's to add
     */
    protected boolean accepts(DataObject pager) {
        return !AddMetadataPagerLinks.isMetadataPager(pager);
    }

    @Override
    public void handle(DataObject dataObject, List<CoPathItem> path) {
        if (!isPager(dataObject) || !accepts(dataObject) || !dataObject.isSet("pageSize")) {
            return;
        }
        int pageSize = dataObject.getInt("pageSize");
        int firstRecord = dataObject.isSet(FIRST_RECORD) ? dataObject.getInt(FIRST_RECORD) : 1;
        if (pageSize < 1) {
            return;
        }
        List<CoPathItem> restPath = getRestPath(path);
        boolean more = dataObject.isSet("recordCount") ? firstRecord + pageSize <= dataObject.getInt("recordCount")
                : dataObject.getList(CoSdoTypeHelper.getItemsProperty(dataObject.getType())).size() >= pageSize;
        String searchToken = dataObject.getString(SEARCH_TOKEN);
        if (more) {
            addLink(dataObject, REL_NEXT, createUrl(restPath, pageParameters(firstRecord + pageSize, pageSize, searchToken)));
        }
        if (firstRecord > 1) {
            addLink(dataObject, REL_PREVIOUS,
                    createUrl(restPath, pageParameters(Math.max(1, firstRecord - pageSize), pageSize, searchToken)));
        }
    }

    /**
     * The other pages are read through the search token of this one, as a later page of a search is.
     */
    private Map<String, Object> pageParameters(int firstRecord, int pageSize, String searchToken) {
        Map<String, Object> parameters = getKeptParameters();
        parameters.put(FIRST_RECORD, firstRecord);
        parameters.put(RECORDS_TO_RETURN, pageSize);
        parameters.put(SEARCH_TOKEN, StringUtils.trimToNull(searchToken));
        return parameters;
    }
}
