package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.quanotro.mrm.repository.beans.schema.BENodeTransformation;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

/**
 * The transformation of type "~merge~source~": maps the fields of the merge source record, the one merged into another onto the target, each input to the
 * output of the same name, as a direct transformation does.
 */
public class MergeSourceTransformer extends DirectTransformer {

    public MergeSourceTransformer(MrmRepository mrm, StepContext stepCtx, BENodeTransformation transformation,
            SourceQuery sourceQuery) {
        super(mrm, stepCtx, transformation, sourceQuery);
    }
}
