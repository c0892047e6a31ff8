package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import commonj.sdo.DataObject;

/**
 * Transforms an XML data object, such as a web-service response, into a business entity, group
 * by group. A group whose target is a pager writes each source item into an item of its own.
 */
public class XML2BETransformer extends TreeTransformer {

    public XML2BETransformer(MrmRepository mrmRepository, StepContext stepContext, SourceQuery sourceQuery) {
        super(mrmRepository, sourceQuery, stepContext);
    }

    /**
     * The index-th item (from 1) of a pager target, made when missing; any other target itself.
     */
    @Override
    protected DataObject createItemTarget(DataObject tgtDo, int index) {
        if (tgtDo.getInstanceProperty(MapBasedTransformer.ITEM) != null) {
            return TargetFactory.getIndexedItem(tgtDo, index);
        }
        return super.createItemTarget(tgtDo, index);
    }
}
