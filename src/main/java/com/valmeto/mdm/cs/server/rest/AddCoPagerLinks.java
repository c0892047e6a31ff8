package com.valmeto.mdm.cs.server.rest;

import com.valmeto.mdm.cs.server.CoPathItem;
import com.valmeto.mdm.cs.server.CoSdoTypeHelper;
import com.valmeto.mdm.cs.server.invoker.StepContext;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Gives each item of a page of composite objects (for example search results, whose items hold
 * their record in the item property beside a score) a "self" link to the REST URL of the item's
 * record, whatever URL the page came from. The link goes on the item when its type has a link
 * list, else on the record.
 */
public class AddCoPagerLinks extends Decorator {

    private final String itemProperty;

    public AddCoPagerLinks(StepContext stepContext, String itemProperty, String... keep) {
        super(stepContext, keep);
        this.itemProperty = itemProperty;
    }

    @Override
    public void handle(DataObject dataObject, List<CoPathItem> path) {
        if (!isPager(dataObject)) {
            return;
        }
        Property items = CoSdoTypeHelper.getItemsProperty(dataObject.getType());
        if (items == null || items.getType().getProperty(itemProperty) == null) {
            return;
        }
        for (Object value : dataObject.getList(items)) {
            DataObject item = (DataObject) value;
            DataObject record = item.getDataObject(itemProperty);
            if (record == null || !isBaseObject(record)) {
                continue;
            }
            String id = StringUtils.trim(record.getString(CoSdoTypeHelper.ROWID_OBJECT));
            String href = createUrl(Collections.singletonList(new CoPathItem(
                    CoSdoTypeHelper.getCoElementFullName(record.getType()), id)), getKeptParameters());
            if (!addLink(item, AddSelfLink.REL_SELF, href)) {
                addLink(record, AddSelfLink.REL_SELF, href);
            }
        }
    }
}
