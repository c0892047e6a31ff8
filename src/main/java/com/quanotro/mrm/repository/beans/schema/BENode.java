package com.quanotro.mrm.repository.beans.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a business entity: a node of a CO or of a view, with its fields and child nodes.
 */
public interface BENode {

    String getName();

    String getLabel();

    /**
     * @return the node's fields
     */
    List<? extends BEField> getFields();

    /**
     * @return the node's child nodes
     */
    List<? extends BENode> getChildNodes();

    /**
     * @return true for a node that holds a list of records under its parent
     */
    boolean isMany();

    /**
     * @return a new list of the node's child nodes followed by its reference-one nodes
     */
    default List<BENode> getChildAndReferenceNodes() {
        return new ArrayList<>(getChildNodes());
    }

    /**
     * @param repository the repository the node belongs to
     * @return a new list of the node's fields, as the repository gives them
     */
    default List<? extends BEField> getFields(MrmRepository repository) {
        return new ArrayList<>(getFields());
    }
}
