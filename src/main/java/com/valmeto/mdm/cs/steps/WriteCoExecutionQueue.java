package com.valmeto.mdm.cs.steps;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The records of a composite-object write in the order they are written: the root, then its
 * children (each parent before its children), then the deletes (each child before its parent).
 */
public class WriteCoExecutionQueue {

    private final List<WriteCoExecutionQueueItem> items = new ArrayList<>();

    private final Map<DataObject, WriteCoExecutionQueueItem> byDataObject = new IdentityHashMap<>();

    public void add(WriteCoExecutionQueueItem item) {
        items.add(item);
        byDataObject.put(item.getDataObject(), item);
    }

    /**
     * @return the item of the node, or null when the node is not written
     */
    public WriteCoExecutionQueueItem getItemByDataObject(DataObject dataObject) {
        return byDataObject.get(dataObject);
    }

    public List<WriteCoExecutionQueueItem> getItems() {
        return Collections.unmodifiableList(items);
    }
}
