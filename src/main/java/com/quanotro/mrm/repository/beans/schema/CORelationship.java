package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.DirectionElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.RelationshipElement;

import org.apache.commons.lang.StringUtils;

import java.util.Collection;

/**
 * A relationship of the CO config: a node on a relationship base object whose from and to
 * references name the two related objects.
 *
 * @param <P> the type of the holding object
 */
public abstract class CORelationship<P extends HubObject> extends COSimple<RelationshipElement, P> {

    private static final long serialVersionUID = 1L;

    private COFromNode from;

    private COToNode to;

    protected CORelationship(RelationshipElement dataObject) {
        super(dataObject);
        loadEnds(dataObject);
    }

    /**
     * Replaces the element and rebuilds the wrappers of its nodes and of both ends.
     */
    @Override
    public void setDataObject(RelationshipElement dataObject) {
        super.setDataObject(dataObject);
        loadEnds(dataObject);
    }

    private void loadEnds(RelationshipElement dataObject) {
        from = dataObject.getFrom() == null ? null : createEnd(new COFromNode(dataObject.getFrom()));
        to = dataObject.getTo() == null ? null : createEnd(new COToNode(dataObject.getTo()));
    }

    private <N extends COReferenceOne> N createEnd(N end) {
        end.setParent(this);
        return end;
    }

    /**
     * The node's children followed by the from and to ends that are set.
     */
    @Override
    public Collection<Object> getChildObjects() {
        Collection<Object> objects = super.getChildObjects();
        if (from != null) {
            objects.add(from);
        }
        if (to != null) {
            objects.add(to);
        }
        return objects;
    }

    /**
     * @return the from end, or null when the relationship has none
     */
    public COFromNode getFrom() {
        return from;
    }

    /**
     * @return the to end, or null when the relationship has none
     */
    public COToNode getTo() {
        return to;
    }

    /**
     * Sets the from end; its element becomes the relationship element's from.
     */
    public void setFrom(COFromNode from) {
        getDataObject().setFrom(from.getDataObject());
        this.from = createEnd(from);
    }

    /**
     * Sets the to end; its element becomes the relationship element's to.
     */
    public void setTo(COToNode to) {
        getDataObject().setTo(to.getDataObject());
        this.to = createEnd(to);
    }

    public void setStateManagementEnabled(boolean stateManagementEnabled) {
        getDataObject().setStateManagementEnabled(stateManagementEnabled);
    }

    public void setDirection(DirectionElement direction) {
        getDataObject().setDirection(direction);
    }

    /**
     * @return the relationship's direction, or null when it has none
     */
    public DirectionElement getDirection() {
        return getDataObject().getDirection();
    }

    /**
     * @return the relationship's field named as its relationship type field, or null when it
     *         names none or no field of the relationship has that name
     */
    public BEField getRelTypeField(MrmRepository repository) {
        String relTypeField = getDataObject().getRelTypeField();
        return StringUtils.isBlank(relTypeField) ? null : findCoField(relTypeField);
    }

    /**
     * @return true when the relationship is bi-directional
     */
    public boolean isBidirectional() {
        return getDirection() == DirectionElement.BI_DIRECTIONAL;
    }

    public String getColor() {
        return getDataObject().getColor();
    }

    /**
     * @return true when the relationship has a direction other than bi-directional
     */
    public boolean isDirected() {
        DirectionElement direction = getDirection();
        return direction != null && direction != DirectionElement.BI_DIRECTIONAL;
    }
}
