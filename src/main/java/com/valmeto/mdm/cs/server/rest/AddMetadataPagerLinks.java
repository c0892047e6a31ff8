package com.valmeto.mdm.cs.server.rest;

import com.valmeto.mdm.cs.server.CoSdoTypeHelper;
import com.valmeto.mdm.cs.server.invoker.StepContext;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

/**
 * The "next" and "previous" links of the pages of metadata (items of the co-meta types) in a
 * response, as {@link AddPagerLinks} makes them, keeping no request parameter.
 */
public class AddMetadataPagerLinks extends AddPagerLinks {

    public static final String CO_META_URI = "urn:co-meta.informatica.mdm";

    public AddMetadataPagerLinks(StepContext stepContext) {
        super(stepContext);
    }

    @Override
    protected boolean accepts(DataObject pager) {
        return isMetadataPager(pager);
    }

    /**
     * @return whether the items of the page are of a co-meta type
     */
    static boolean isMetadataPager(DataObject pager) {
        Property items = CoSdoTypeHelper.getItemsProperty(pager.getType());
        return items != null && CO_META_URI.equals(items.getType().getURI());
    }
}
