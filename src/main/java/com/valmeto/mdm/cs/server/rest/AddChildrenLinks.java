package com.valmeto.mdm.cs.server.rest;

import com.valmeto.mdm.cs.server.CoPathItem;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.quanotro.mrm.repository.beans.schema.BENode;
import com.quanotro.mrm.repository.beans.schema.XmlObject;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives each record of the response one "children" link for each child node of its CO node (or
 * view node), to the REST URL of the record's children of that node.
 */
public class AddChildrenLinks extends Decorator {

    public static final String REL_CHILDREN = "children";

    public AddChildrenLinks(StepContext stepContext, String... keep) {
        super(stepContext, keep);
    }

    @Override
    public void handle(DataObject dataObject, List<CoPathItem> path) {
        if (!isBaseObject(dataObject)) {
            return;
        }
        XmlObject<?, ?> node = getNode(dataObject);
        if (!(node instanceof BENode)) {
            return;
        }
        List<CoPathItem> restPath = getRestPath(path);
        for (BENode child : ((BENode) node).getChildNodes()) {
            List<CoPathItem> childPath = new ArrayList<>(restPath);
            childPath.add(new CoPathItem(child.getName(), null));
            addLink(dataObject, REL_CHILDREN, createUrl(childPath, getKeptParameters()));
        }
    }
}
