package com.quanotro.mrm.repository.introspection;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.DirectionElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.ReferenceOneElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.RelationshipElement;
import com.quanotro.mrm.repository.beans.schema.CORelationship;

import java.util.function.Consumer;

/**
 * The properties of a CO relationship that a change sets: name, label, the relationship base
 * object, the from and to objects with their constraints, and the direction. The direction is
 * given by its value; the 10.3 flag "bidirectional" still sets it, true as BI_DIRECTIONAL, false
 * as ENTITY_1_TO_ENTITY_2.
 *
 * @param <R> the kind of relationship
 */
public abstract class CORelationshipProxy<R extends CORelationship<?>> {

    private final R relationship;

    protected CORelationshipProxy(R relationship) {
        this.relationship = relationship;
    }

    public R getCORelationship() {
        return relationship;
    }

    public void setName(String name) {
        element().setName(name);
    }

    public void setLabel(String label) {
        element().setLabel(label);
    }

    public void setHubObject(String hubObject) {
        element().setHubObject(hubObject);
    }

    public void setDirection(String direction) {
        element().setDirection(direction == null ? null : DirectionElement.fromValue(direction));
    }

    public void setBidirectional(Boolean bidirectional) {
        element().setDirection(Boolean.TRUE.equals(bidirectional) ? DirectionElement.BI_DIRECTIONAL
                : DirectionElement.ENTITY_1_TO_ENTITY_2);
    }

    public void setFromObject(String object) {
        setFrom(e -> e.setObject(object));
    }

    public void setFromConstraint(String constraint) {
        setFrom(e -> e.setConstraint(constraint));
    }

    public void setToObject(String object) {
        setTo(e -> e.setObject(object));
    }

    public void setToConstraint(String constraint) {
        setTo(e -> e.setConstraint(constraint));
    }

    private RelationshipElement element() {
        return relationship.getDataObject();
    }

    private void setFrom(Consumer<ReferenceOneElement> setter) {
        if (element().getFrom() == null) {
            element().setFrom(new ReferenceOneElement());
        }
        setter.accept(element().getFrom());
        // rebuilds the wrappers of the two ends
        relationship.setDataObject(element());
    }

    private void setTo(Consumer<ReferenceOneElement> setter) {
        if (element().getTo() == null) {
            element().setTo(new ReferenceOneElement());
        }
        setter.accept(element().getTo());
        relationship.setDataObject(element());
    }
}
