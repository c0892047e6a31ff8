package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.quanotro.mrm.repository.beans.schema.BENodeTransformation;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

/**
 * The transformation of type "~match~": maps the fields of a match candidate onto the target, each input to the
 * output of the same name, as a direct transformation does.
 */
public class MatchTransformer extends DirectTransformer {

    public MatchTransformer(MrmRepository mrm, StepContext stepCtx, BENodeTransformation transformation,
            SourceQuery sourceQuery) {
        super(mrm, stepCtx, transformation, sourceQuery);
    }
}
