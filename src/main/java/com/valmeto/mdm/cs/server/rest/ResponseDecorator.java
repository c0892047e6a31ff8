/*
 * Collects link and metadata decorators for a response and applies them all in one walk over the
 * response data object. Each add method builds a decorator around the shared StepContext, keeps it
 * only if it reports itself enabled, and returns this so that calls can be chained. decorate then
 * runs the kept handlers together through a CompositeCoWalkerHandler, in the order they were
 * added.
 */
package com.valmeto.mdm.cs.server.rest;

import com.valmeto.mdm.cs.server.invoker.StepContext;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

public class ResponseDecorator {

    private final StepContext stepContext;

    /**
     * Grows with each enabled decorator and is never cleared, so repeated decorate calls reuse
     * every handler added so far.
     */
    private List<CoWalkerHandler> handlers = new ArrayList<>();

    public ResponseDecorator(StepContext stepContext) {
        super();
        this.stepContext = stepContext;
    }

    private void addDecorator(Decorator decorator) {
        // Disabled decorators are dropped here, so a chain may end up with no handlers at all.
        if (decorator.isEnabled()) {
            handlers.add(decorator);
        }
    }

    public void decorate(Object dataObject) {
        // With no handlers the object is left untouched and not even cast. Otherwise it must be a
        // DataObject.
        if (!handlers.isEmpty()) {
            CoWalker.<DataObject> walk((DataObject) dataObject, new CompositeCoWalkerHandler(handlers));
        }
    }

    /**
     * The keep arguments are passed to the decorator unchanged.
     */
    public ResponseDecorator addChildrenLinks(String... keep) {
        addDecorator(new AddChildrenLinks(stepContext, keep));
        return this;
    }

    public ResponseDecorator addPagerLinks(String... keep) {
        addDecorator(new AddPagerLinks(stepContext, keep));
        return this;
    }

    public ResponseDecorator addParentLink(String... keep) {
        addDecorator(new AddParentLink(stepContext, keep));
        return this;
    }

    public ResponseDecorator addSelfLink(String... keep) {
        addDecorator(new AddSelfLink(stepContext, keep));
        return this;
    }

    public ResponseDecorator addFileAttachmentLinks(String... keep) {
        addDecorator(new AddFileAttachmentLinks(stepContext, keep));
        return this;
    }

    public ResponseDecorator addMetadataPagerLinks() {
        addDecorator(new AddMetadataPagerLinks(stepContext));
        return this;
    }

    public ResponseDecorator addMetadataLinks() {
        addDecorator(new AddMetadataLinks(stepContext));
        return this;
    }

    public ResponseDecorator addCoPagerLinks(String itemProperty, String... keep) {
        addDecorator(new AddCoPagerLinks (stepContext, itemProperty, keep));
        return this;
    }

    public ResponseDecorator addHistoryEventLinks() {
        addDecorator(new AddHistoryEventLinks(stepContext));
        return this;
    }
    
    public ResponseDecorator addMatchRuleMetadataLinks() {
        addDecorator(new AddMatchRuleMetadataLinks(stepContext));
        return this;
    }

    public ResponseDecorator addTaskLink() {
        addDecorator(new AddTaskLink(stepContext));
        return this;
    }

    public ResponseDecorator addFileMetadata() {
        addDecorator(new AddFileMetadata(stepContext));
        return this;
    }

    public ResponseDecorator externalizeLinks(String... hrefRels) {
        addDecorator(new ExternalizeLinks(stepContext, hrefRels));
        return this;
    }

}
