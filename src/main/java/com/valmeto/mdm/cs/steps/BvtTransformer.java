package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.quanotro.mrm.repository.beans.schema.BENodeTransformation;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

/**
 * The transformation of type "~bvt~": maps the fields of the best version of the truth of a record onto the target, each input to the
 * output of the same name, as a direct transformation does.
 */
public class BvtTransformer extends DirectTransformer {

    public BvtTransformer(MrmRepository mrm, StepContext stepCtx, BENodeTransformation transformation,
            SourceQuery sourceQuery) {
        super(mrm, stepCtx, transformation, sourceQuery);
    }
}
