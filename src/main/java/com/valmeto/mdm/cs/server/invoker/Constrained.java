package com.valmeto.mdm.cs.server.invoker;

/**
 * A CO element joined to the element above it by a foreign key, its constraint: the child side is
 * the table that holds the key column, the parent side the table the key refers to.
 */
public interface Constrained extends Simple {

    /**
     * @return the element above this one
     */
    Composite getParent();

    /**
     * @return the element whose records the constraint joins, this element itself
     */
    Simple getChild();

    /**
     * @return true when the parent holds many records of this element
     */
    boolean isMany();

    QuanotroUID getParentTable();

    QuanotroUID getParentColumn();

    QuanotroUID getChildTable();

    QuanotroUID getChildColumn();
}
