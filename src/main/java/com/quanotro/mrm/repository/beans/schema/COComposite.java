package com.quanotro.mrm.repository.beans.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A CO node that holds child nodes and references, each joined to it by a constraint.
 *
 * @param <E> the JAXB element of the node
 * @param <P> the type of the holding object
 */
public interface COComposite<E, P extends HubObject> {

    /**
     * @return the child nodes, fields and references of the node
     */
    Collection<Object> getChildObjects();

    /**
     * @return the object that holds the node
     */
    P getParent();

    /**
     * @return the existing-record label format, or null when the node has none
     */
    String getLabelExistsFormat();

    /**
     * @return a new list of the child nodes of the node
     */
    default List<XmlObject<?, ?>> getChildren() {
        List<XmlObject<?, ?>> children = new ArrayList<>();
        for (Object object : getChildObjects()) {
            if (object instanceof COSimple) {
                children.add((COSimple<?, ?>) object);
            }
        }
        return children;
    }

    /**
     * @return the constraint of the node's child node that is the given node, or of its reference
     *         whose referenced object is the given node; null when the node holds neither
     */
    default String getConstraintForChild(Object child) {
        for (Object object : getChildObjects()) {
            if (object == child && object instanceof COConstrained) {
                return ((COConstrained) object).getConstraint();
            }
            if (object instanceof COReference && ((COReference<?, ?>) object).getReferencedObject() == child) {
                return ((COReference<?, ?>) object).getConstraint();
            }
        }
        return null;
    }
}
