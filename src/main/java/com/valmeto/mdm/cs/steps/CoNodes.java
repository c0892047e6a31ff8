package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.CoSdoTypeHelper;
import com.valmeto.mdm.cs.server.invoker.Composite;
import com.valmeto.mdm.cs.server.invoker.Constrained;
import com.valmeto.mdm.cs.server.invoker.Element;
import com.valmeto.mdm.cs.server.invoker.Reference;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * The record nodes of a composite object with their CO elements and paths, root first and each
 * parent before its children; references to other objects are not nodes of the object.
 */
final class CoNodes {

    /**
     * A node of the object: the data object, its element and its path (Person.Address[2]).
     */
    static final class Node {
        final DataObject dataObject;
        final Simple simple;
        final String path;

        Node(DataObject dataObject, Simple simple, String path) {
            this.dataObject = dataObject;
            this.simple = simple;
            this.path = path;
        }
    }

    private CoNodes() {
    }

    /**
     * @param entity the composite object, holding its root under the root's name
     * @return its nodes, none when it holds no root or its type names no CO root
     */
    static List<Node> of(StepContext stepContext, DataObject entity) {
        List<Node> nodes = new ArrayList<>();
        String coName = entity.getType().getName();
        Element element = stepContext.getRepository().getCoElement(coName);
        Property rootProperty = entity.getInstanceProperty(coName);
        if (element instanceof Simple && rootProperty != null && entity.isSet(rootProperty)) {
            add(nodes, entity.getDataObject(rootProperty), (Simple) element, coName);
        }
        return nodes;
    }

    private static void add(List<Node> nodes, DataObject dataObject, Simple simple, String path) {
        nodes.add(new Node(dataObject, simple, path));
        if (!(simple instanceof Composite)) {
            return;
        }
        for (Constrained child : ((Composite) simple).getChildren()) {
            if (child instanceof Reference) {
                continue;
            }
            Property property = dataObject.getInstanceProperty(child.getName());
            if (property == null || !dataObject.isSet(property) || property.getType().isDataType()) {
                continue;
            }
            DataObject value = dataObject.getDataObject(property);
            if (value == null) {
                continue;
            }
            String childPath = path + "." + child.getName();
            if (CoSdoTypeHelper.isPagerType(value.getType())) {
                List<?> items = value.getList("item");
                for (int i = 0; i < items.size(); i++) {
                    add(nodes, (DataObject) items.get(i), child, childPath + "[" + (i + 1) + "]");
                }
            } else {
                add(nodes, value, child, childPath);
            }
        }
    }

    /**
     * @return whether the node names no existing record: no rowid, no source key
     */
    static boolean isNew(DataObject dataObject) {
        if (StepHelper.getRowidObject(dataObject) != null) {
            return false;
        }
        DataObject key = dataObject.getInstanceProperty("key") == null ? null : dataObject.getDataObject("key");
        return key == null || key.getString("sourceKey") == null;
    }
}
