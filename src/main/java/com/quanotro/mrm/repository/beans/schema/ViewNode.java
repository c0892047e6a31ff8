package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.viewconfig.ViewChildElement;
import com.torsanor.cmx.server.datalayer.jaxb.viewconfig.ViewFieldElement;
import com.torsanor.cmx.server.datalayer.jaxb.viewconfig.ViewNodeElement;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A node of a view: the view root or one of its child nodes, each holding its fields and its own
 * child nodes.
 */
public abstract class ViewNode<E extends ViewNodeElement, P extends HubObject> extends XmlObject<E, P> implements BENode {

    private static final long serialVersionUID = 1L;

    private final List<ViewChild<?>> childNodes = new ArrayList<>();

    private final List<ViewField> viewFields = new ArrayList<>();

    protected ViewNode(E dataObject) {
        super(dataObject);
    }

    @Override
    public String getName() {
        return getDataObject().getName();
    }

    /**
     * Wraps each field element as a field of this node, and each child element as a child node of
     * this one: a ViewChildMany for a child marked many, otherwise a ViewChildOne.
     */
    @Override
    public void setDataObject(E dataObject) {
        super.setDataObject(dataObject);
        viewFields.clear();
        for (ViewFieldElement fieldElement : dataObject.getField()) {
            ViewField field = new ViewField(fieldElement);
            field.setParent(this);
            viewFields.add(field);
        }
        childNodes.clear();
        for (ViewChildElement childElement : dataObject.getChild()) {
            ViewChild<ViewNode<?, ?>> child = childElement.isMany() ? new ViewChildMany() : new ViewChildOne();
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

    /**
     * The fields, then the child nodes.
     */
    @Override
    public Collection<Object> getChildObjects() {
        List<Object> objects = new ArrayList<>(viewFields);
        objects.addAll(childNodes);
        return objects;
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "Nodes", StringUtils.trimToEmpty(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.VIEW_NODE;
    }

    @Override
    public String getLabel() {
        return getDataObject().getLabel();
    }

    /**
     * @return a new list of the node's fields in the order of their index; fields without an index
     *         follow in the order of the config
     */
    public List<ViewField> getViewFields() {
        List<ViewField> fields = new ArrayList<>(viewFields);
        fields.sort(Comparator.comparing(ViewField::getIndex, Comparator.nullsLast(Comparator.naturalOrder())));
        return fields;
    }

    /**
     * @return the field of the name, or null
     */
    public ViewField getViewFieldByName(String name) {
        for (ViewField field : viewFields) {
            if (StringUtils.equals(field.getName(), name)) {
                return field;
            }
        }
        return null;
    }

    /**
     * @return a new list of the node's child nodes in the order of their index; children without
     *         an index follow in the order of the config
     */
    @SuppressWarnings("rawtypes")
    public List<ViewChild> getViewChildren() {
        List<ViewChild> children = new ArrayList<>(childNodes);
        children.sort(Comparator.comparing(ViewChild::getIndex, Comparator.nullsLast(Comparator.naturalOrder())));
        return children;
    }

    /**
     * @return the child node of the name, or null
     */
    public ViewChild<?> getViewChildByName(String name) {
        for (ViewChild<?> child : childNodes) {
            if (StringUtils.equals(child.getName(), name)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public List<ViewField> getFields() {
        return getViewFields();
    }

    @Override
    public List<ViewChild<?>> getChildNodes() {
        List<ViewChild<?>> children = new ArrayList<>(childNodes);
        children.sort(Comparator.comparing(ViewChild::getIndex, Comparator.nullsLast(Comparator.naturalOrder())));
        return children;
    }

    /**
     * @return false; only a ViewChildMany holds a list of records
     */
    @Override
    public boolean isMany() {
        return false;
    }
}
