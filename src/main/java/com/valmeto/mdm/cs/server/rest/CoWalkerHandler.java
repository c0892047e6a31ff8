package com.valmeto.mdm.cs.server.rest;

import com.valmeto.mdm.cs.server.CoPathItem;

import commonj.sdo.DataObject;

import java.util.List;

/**
 * Told of each data object that a {@link CoWalker} walks through.
 */
public interface CoWalkerHandler {

    /**
     * Called once for each data object of the walked tree, a container before what it contains.
     *
     * @param dataObject the object
     * @param path where the object stands among the records of the walk: each base object adds
     *        its CO element's full name (Person, Person.Address) with its rowidObject, a list of
     *        children held by a base object adds the list's full name without id; empty above the
     *        first base object
     */
    void handle(DataObject dataObject, List<CoPathItem> path);
}
