package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.sdo.cs.base.Pager;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;

import org.apache.commons.lang.StringUtils;

/**
 * Helpers of the search step: the pager of a search request and the CO filter that reads a hit.
 */
public final class SearchCOHelper {

    /** The separator of the business entity name and the rowid in the url of a hit. */
    public static final String URL_SEPARATOR = "|";

    private static final String CS_BASE_URI = "urn:cs-base.informatica.mdm";

    private SearchCOHelper() {
    }

    /**
     * @return the request's pager, or a new empty one when it sends none, with the request's default
     *         page size
     */
    public static PagerWrapper getPager(StepContext stepContext, SearchCOParams searchCOParams) {
        Pager pager = searchCOParams.getPager();
        if (pager == null) {
            pager = (Pager) stepContext.getRepository().getCsBaseTypes().createObject("Pager");
        }
        return new PagerWrapper(pager, searchCOParams.getDefaultPageSize());
    }

    /**
     * @param url the url of a hit: the business entity name, "|" and the record's rowid
     * @return a CO filter on the record of the url, its object named by the entity
     */
    public static DataObject createCoFilter(HelperContext helperContext, String url) {
        String name = StringUtils.substringBefore(url, URL_SEPARATOR);
        String rowid = StringUtils.substringAfter(url, URL_SEPARATOR);
        CoFilter coFilter = (CoFilter) helperContext.getDataFactory().create(CS_BASE_URI, "CoFilter");
        CoFilterNode node = (CoFilterNode) helperContext.getDataFactory().create(CS_BASE_URI, "CoFilterNode");
        node.setName(name);
        Key key = (Key) helperContext.getDataFactory().create(CS_BASE_URI, "Key");
        key.setRowid(rowid);
        node.setKey(key);
        coFilter.setObject(node);
        return (DataObject) coFilter;
    }

    /**
     * @return the url of the record of the business entity
     */
    public static String createUrl(String coName, String rowid) {
        return coName + URL_SEPARATOR + StringUtils.trim(rowid);
    }
}
