/*
 * Copies data from a source SDO tree into a target tree one mapping group at a time, and recurses
 * into each group's child groups for every source item. For each group it reads the source items
 * at the group's source path and resolves the target at its target path. GroupTransformation then
 * fills each item, and the validation errors of all groups are collected in traversal order. The
 * protected methods are hooks with neutral defaults: by default each item writes into the single
 * group target, no item is reused and nothing is appended.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.ValidationError;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.BENodeGroup;
import com.quanotro.mrm.repository.beans.schema.CVGroup;
import com.quanotro.mrm.repository.beans.schema.CVMapping;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class TreeTransformer {
    
    private final MrmRepository mrmRepository;
    protected final StepContext stepContext;
    protected final SourceQuery sourceQuery;
    /**
     * One instance serves the whole traversal, so the target paths to ignore that are added for
     * one item accumulate for every later group and item.
     */
    private final GroupTransformation groupTransformation;

    public TreeTransformer(MrmRepository mrmRepository, SourceQuery sourceQuery, StepContext stepContext) {
        this.mrmRepository = mrmRepository;
        this.sourceQuery = sourceQuery;
        this.stepContext = stepContext;
        groupTransformation = new GroupTransformation(mrmRepository, stepContext, sourceQuery);
    }

    protected HelperContext getHelperContext() {
        return stepContext.getRepository().getHelperContext();
    }

    public List<ValidationError> transformTree(BENodeGroup rootGroup, DataObject source, DataObject target) throws StepException {
        return transformNode(rootGroup, source, target);
    }

    /**
     * Runs each group of the mapping from the source's root to the target's.
     *
     * @return the validation errors of all groups, in their order
     */
    public List<ValidationError> transformTree(CVMapping<?> mapping, DataObject source, DataObject target)
            throws StepException {
        List<ValidationError> errors = new ArrayList<>();
        for (CVGroup group : mapping.getGroups()) {
            errors.addAll(transformTree(group, source, target));
        }
        return errors;
    }

    private List<ValidationError> transformNode(BENodeGroup cvGroup, DataObject source, DataObject target) throws StepException {
        List<ValidationError> validationErrors = new ArrayList<>();
        String sourcePath = cvGroup.getSource(mrmRepository);
        List<DataObject> sourceItems = sourceQuery.getList(source, sourcePath);
        // A null item list skips the group entirely and creates no target. An empty list creates
        // the target but writes no items.
        if (sourceItems != null) {
            String targetPath = cvGroup.getTarget(mrmRepository);
            DataObject tgtDo = createGroupTarget(target, targetPath);

            boolean append = appendToTarget();
            // In append mode, new items are numbered after the ones already in the target's item
            // list.
            int start = append ? targetListSize(tgtDo) : 0;
            for (int i = 0; i < sourceItems.size(); i++) {
                DataObject sourceItem = sourceItems.get(i);

                DataObject targetItem;
                Optional<DataObject> optionalTargetItem = getExistentItemTarget(tgtDo, sourceItem);
                if (!optionalTargetItem.isPresent()) {
                    // Item indexes passed to createItemTarget start at 1. Example with start 0 and
                    // source items a (new), b (reused) and c (new): a gets 1, b lowers start to
                    // -1, and c gets -1 + 2 + 1 = 2, so reused items leave no gaps.
                    targetItem = createItemTarget(tgtDo, start + i + 1);
                } else {
                    // an existing item is reused, so no new index is consumed
                    targetItem = optionalTargetItem.get();
                    start--;
                }

                validationErrors.addAll(transformGroup(cvGroup, sourceItem, targetItem));

                // These are added after the item's own group is transformed and before its child
                // groups are, so they can affect only the children and the items that follow.
                groupTransformation.getTargetPathsToIgnore()
                    .putAll(getTargetPathsToIgnore(cvGroup, sourceItem, targetItem, mrmRepository));

                List<BENodeGroup> childGroups = cvGroup.getGroups(mrmRepository);
                for (BENodeGroup childGroup : childGroups) {
                    validationErrors.addAll(transformNode(childGroup, sourceItem, targetItem));
                }

                // Called after the item and all of its child groups have been transformed.
                groupTransformed(cvGroup, sourceItem, targetItem);
            }
        }
        return validationErrors;
    }

    protected boolean appendToTarget() {
        return false;
    }

    protected int targetListSize(DataObject tgtDo) {
        List item = tgtDo.getList("item");
        if (item != null) {
            return item.size();
        }
        return 0;
    }


    protected Collection<ValidationError> transformGroup(BENodeGroup cvGroup, DataObject sourceItem, DataObject targetItem) throws StepException {
        return groupTransformation.transformGroup(cvGroup, sourceItem, targetItem);
    }

    protected void groupTransformed(BENodeGroup cvGroup, DataObject sourceItem, DataObject targetItem) throws StepException {
    }

    protected Map<String, Set<String>> getTargetPathsToIgnore(BENodeGroup rootGroup, DataObject source, DataObject target,
            MrmRepository repository) {
        return Collections.emptyMap();
    }

    protected DataObject createItemTarget(DataObject tgtDo, int index) {
        return tgtDo;
    }

    protected Optional<DataObject> getExistentItemTarget(DataObject tgtDo, DataObject source) {
        return Optional.empty();
    }

    protected DataObject createGroupTarget(DataObject target, String tgtPath) {
        return TargetFactory.getTarget(target, tgtPath);
    }
}
