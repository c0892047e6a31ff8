package com.valmeto.mdm.cs.server.rest;

import com.valmeto.mdm.cs.server.CoPathItem;
import com.valmeto.mdm.cs.server.CoSdoTypeHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Walks an SDO tree depth first along its containment properties and tells a handler of each data
 * object with its path among the records of the tree (see {@link CoWalkerHandler#handle}).
 */
public final class CoWalker {

    private CoWalker() {
    }

    public static <T extends DataObject> void walk(T root, CoWalkerHandler handler) {
        visit(root, Collections.emptyList(), handler);
    }

    private static void visit(DataObject dataObject, List<CoPathItem> path, CoWalkerHandler handler) {
        boolean baseObject = CoSdoTypeHelper.isBaseObjectType(dataObject.getType());
        List<CoPathItem> objectPath = baseObject ? recordPath(dataObject, path) : path;
        handler.handle(dataObject, objectPath);

        // the children are taken before walking them, so that links a handler adds are not walked
        List<Object[]> children = new ArrayList<>();
        for (Object candidate : dataObject.getInstanceProperties()) {
            Property property = (Property) candidate;
            if (!property.isContainment() || !dataObject.isSet(property)) {
                continue;
            }
            if (property.isMany()) {
                for (Object value : dataObject.getList(property)) {
                    children.add(new Object[] {property, value});
                }
            } else {
                children.add(new Object[] {property, dataObject.get(property)});
            }
        }
        for (Object[] child : children) {
            if (!(child[1] instanceof DataObject)) {
                continue;
            }
            DataObject value = (DataObject) child[1];
            List<CoPathItem> childPath = objectPath;
            if (baseObject && !CoSdoTypeHelper.isBaseObjectType(value.getType())) {
                // a list of children, named after the child node
                childPath = new ArrayList<>(objectPath);
                childPath.add(new CoPathItem(CoSdoTypeHelper.getCoElementFullName(dataObject.getType()) + '.'
                        + ((Property) child[0]).getName(), null));
            }
            visit(value, childPath, handler);
        }
    }

    /**
     * @return the path of a base object: its id set on the list of its node that ends the path, or
     *         the path with the record added when it is a child of the path's last record, or the
     *         record alone
     */
    private static List<CoPathItem> recordPath(DataObject record, List<CoPathItem> path) {
        String name = CoSdoTypeHelper.getCoElementFullName(record.getType());
        String id = record.getType().getProperty(CoSdoTypeHelper.ROWID_OBJECT) != null
                ? StringUtils.trim(record.getString(CoSdoTypeHelper.ROWID_OBJECT)) : null;
        List<CoPathItem> result = new ArrayList<>(path);
        CoPathItem last = path.isEmpty() ? null : path.get(path.size() - 1);
        if (last != null && last.getCoElementId() == null && name.equals(last.getCoElementName())) {
            result.set(result.size() - 1, new CoPathItem(name, id));
        } else if (last != null && name.startsWith(last.getCoElementName() + '.')) {
            result.add(new CoPathItem(name, id));
        } else {
            result = new ArrayList<>();
            result.add(new CoPathItem(name, id));
        }
        return result;
    }
}
