package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import commonj.sdo.DataObject;

/**
 * Transforms a view into its composite object (or a composite object into another) by the groups
 * of a mapping: paths are CO paths, and a group whose target is a pager writes each source item
 * into an item of its own.
 */
public class ViewTreeTransforer extends TreeTransformer {

    public ViewTreeTransforer(MrmRepository mrmRepository, StepContext stepContext) {
        super(mrmRepository, new BESourceQuery(), stepContext);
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
