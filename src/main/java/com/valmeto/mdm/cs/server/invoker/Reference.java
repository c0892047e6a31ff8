package com.valmeto.mdm.cs.server.invoker;

/**
 * A reference of a CO node to a record of another CO object: the node's table holds the key
 * column (the child side), the referenced object's table is the parent side.
 */
public interface Reference extends Constrained {

    /**
     * @return the element of the referenced object, whose base object and fields the reference
     *         names
     */
    Simple getReferenced();
}
