package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.viewconfig.ViewChildElement;
import com.torsanor.cmx.server.datalayer.jaxb.viewconfig.ViewNodeElement;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A node of a view: the view root or one of its child nodes, each holding its own child nodes.
 */
public abstract class ViewNode<E extends ViewNodeElement, P extends HubObject> extends XmlObject<E, P> {

    private static final long serialVersionUID = 1L;

    private final List<ViewNode<?, ?>> childNodes = new ArrayList<>();

    protected ViewNode(E dataObject) {
        super(dataObject);
    }

    @Override
    public String getName() {
        return getDataObject().getName();
    }

    /**
     * Wraps each child element as a child node of this one: a ViewChildMany for a child marked
     * many, otherwise a ViewChildOne.
     */
    @Override
    public void setDataObject(E dataObject) {
        super.setDataObject(dataObject);
        childNodes.clear();
        for (ViewChildElement childElement : dataObject.getChild()) {
            ViewNode<ViewChildElement, ViewNode<?, ?>> child = childElement.isMany() ? new ViewChildMany() : new ViewChildOne();
            child.setParent(this);
            child.setDataObject(childElement);
            childNodes.add(child);
        }
    }

    /**
     * @return the child nodes, their child nodes and so on, each node before its own descendants
     */
    public List<ViewNode<?, ?>> getDescendantNodes() {
        List<ViewNode<?, ?>> descendants = new ArrayList<>();
        for (ViewNode<?, ?> child : childNodes) {
            descendants.add(child);
            descendants.addAll(child.getDescendantNodes());
        }
        return descendants;
    }

    @Override
    public Collection<Object> getChildObjects() {
        return new ArrayList<>(childNodes);
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "Nodes", StringUtils.trimToEmpty(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.VIEW_NODE;
    }
}
