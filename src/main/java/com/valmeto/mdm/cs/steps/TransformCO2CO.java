package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.CO2CO;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.TransformationConfig;

import commonj.sdo.DataObject;

/**
 * Applies the CO-to-CO transformation of a composite object to it before it is written: the
 * transformation reads a copy of the object as it was sent and writes its outputs into the object,
 * where the object's change summary logs them as changes of the write.
 */
public class TransformCO2CO extends TransformationStep {

    private final StepContext stepContext;

    public TransformCO2CO(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * @return the object, transformed in place; unchanged when its CO has no CO-to-CO
     *         transformation
     * @throws StepException SIP-50128 with the validation errors the transformation found
     */
    public DataObject transform(DataObject entity) throws StepException {
        MrmRepository repository = stepContext.getMrmRepository();
        TransformationConfig transformationConfig = repository.getTransformationConfig();
        CO2CO co2co = transformationConfig == null ? null : transformationConfig.findCo2Co(entity.getType().getName());
        if (co2co == null) {
            return entity;
        }
        DataObject source = TransformationUtil.copy(entity, stepContext);
        handleValidationErrors(stepContext,
                new ViewTreeTransforer(repository, stepContext).transformTree(co2co, source, entity));
        return entity;
    }
}
