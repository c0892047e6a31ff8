/*
 * Runs all transformations of one group node against a single source and target pair.
 * transformGroup asks the repository for the group's transformations. For each one,
 * performTransformation builds a new transformer chosen by the transformation's type string.
 * Before running, map-based transformers receive the entries of the shared ignore map. The
 * validation errors from every transformation are concatenated in run order.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.ValidationError;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.BENodeGroup;
import com.quanotro.mrm.repository.beans.schema.BENodeTransformation;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Performs group transformations: runs each transformation of a group node on a source and target
 * and collects the validation errors.
 */
public class GroupTransformation {

    private MrmRepository mrmRepository;
    private StepContext stepContext;
    private SourceQuery sourceQuery;
    /**
     * Stays empty unless a caller fills it through getTargetPathsToIgnore before calling
     * transformGroup. Its entries are added to every map-based transformer built afterwards.
     */
    private Map<String, Set<String>> targetPathsToIgnore = new HashMap<>();

    public GroupTransformation(MrmRepository mrmRepository, StepContext stepContext, SourceQuery sourceQuery) {
        this.mrmRepository = mrmRepository;
        this.sourceQuery = sourceQuery;
        this.stepContext = stepContext;
    }

    /**
     * An empty group returns an empty collection. A StepException from any transformer stops the
     * remaining transformations, and the errors collected so far are not returned.
     */
    public Collection<ValidationError> transformGroup(BENodeGroup group, DataObject source, DataObject target)
            throws StepException {
        Collection<ValidationError> validationErrors = new ArrayList<>();
        List<BENodeTransformation> transformations = group.getTransformations(mrmRepository);
        for (BENodeTransformation transformation : transformations) {
            validationErrors.addAll(performTransformation(source, target, transformation));
        }
        return validationErrors;
    }

    private Collection<ValidationError> performTransformation(DataObject source, DataObject target,
                                                              BENodeTransformation transformation) throws StepException {
        AbstractTransformer transformer;
        // Type names must match exactly, including case. Any other value, including an unknown or
        // misspelled one, is handled by DirectTransformer.
        switch (transformation.getType()) {
            case "cleanse":
                transformer = new CleanseTransformer(mrmRepository, stepContext, transformation, sourceQuery);
                break;
            case "soap":
                transformer = new SoapTransformer(mrmRepository, stepContext, transformation, sourceQuery);
                break;
            case "~merge~source~":
                transformer = new MergeSourceTransformer(mrmRepository, stepContext, transformation, sourceQuery);
                break;
            case "~merge~origin~":
                transformer = new MergeOriginTransformer(mrmRepository, stepContext, transformation, sourceQuery);
                break;
            case "~merge~":
                transformer = new MergeTransformer(mrmRepository, stepContext, transformation, sourceQuery);
                break;
            case "~match~":
                transformer = new MatchTransformer(mrmRepository, stepContext, transformation, sourceQuery);
                break;
            case "~bvt~":
                transformer = new BvtTransformer(mrmRepository, stepContext, transformation, sourceQuery);
                break;
            default:
                transformer = new DirectTransformer(mrmRepository, stepContext, transformation, sourceQuery);
                break;
        }

        // Only map-based transformers take ignore paths. putAll adds the entries on top of what
        // the new transformer already holds, and a key that is already present takes the value
        // from this class.
        if (transformer instanceof MapBasedTransformer) {
            MapBasedTransformer mapBasedTransformer = (MapBasedTransformer) transformer;
            mapBasedTransformer.getTargetPathsToIgnore().putAll(getTargetPathsToIgnore());
        }

        // A fresh transformer is built for every transformation, so no transformer state carries
        // over from one transformation to the next.
        return transformer.transform(source, target);
    }


    /**
     * Returns the live map rather than a copy. Entries added here apply to every later
     * transformGroup call on this instance.
     */
    public Map<String, Set<String>> getTargetPathsToIgnore() {
        return targetPathsToIgnore;
    }
}
