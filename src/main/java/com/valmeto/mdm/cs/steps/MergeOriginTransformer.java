package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.quanotro.mrm.repository.beans.schema.BENodeTransformation;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

/**
 * The transformation of type "~merge~origin~": maps the fields of the origin of a merge, the record the others are merged into onto the target, each input to the
 * output of the same name, as a direct transformation does.
 */
public class MergeOriginTransformer extends DirectTransformer {

    public MergeOriginTransformer(MrmRepository mrm, StepContext stepCtx, BENodeTransformation transformation,
            SourceQuery sourceQuery) {
        super(mrm, stepCtx, transformation, sourceQuery);
    }
}
