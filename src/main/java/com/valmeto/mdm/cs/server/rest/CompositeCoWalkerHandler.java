package com.valmeto.mdm.cs.server.rest;

import com.valmeto.mdm.cs.server.CoPathItem;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each walked data object to several handlers, in their order, so that one walk serves them
 * all.
 */
public class CompositeCoWalkerHandler implements CoWalkerHandler {

    private final List<CoWalkerHandler> handlers;

    public CompositeCoWalkerHandler(List<? extends CoWalkerHandler> handlers) {
        this.handlers = new ArrayList<>(handlers);
    }

    @Override
    public void handle(DataObject dataObject, List<CoPathItem> path) {
        for (CoWalkerHandler handler : handlers) {
            handler.handle(dataObject, path);
        }
    }
}
