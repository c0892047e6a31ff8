/*
 * Builds operations by routing each request to one of two builders by kind: view nodes and view
 * fields go to the view builder, and everything else goes to the CO builder. Both builders are
 * created from the same step context and repository, and the view builder is handed the CO builder
 * itself.
 */
package com.valmeto.mdm.cs.steps.meta;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.co.meta.FieldOperations;
import com.valmeto.mdm.sdo.co.meta.NodeOperations;
import com.valmeto.mdm.sdo.co.meta.ObjectOperations;
import com.quanotro.mrm.repository.beans.schema.BEField;
import com.quanotro.mrm.repository.beans.schema.BENode;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.ViewField;
import com.quanotro.mrm.repository.beans.schema.ViewNode;

/**
 * Builds the operations of a CO or view object, node or field with the builder of its kind.
 */
public class OperationsHelper implements OperationsBuilder {

    private final OperationsBuilderCo builderCo;

    private final OperationsBuilderView builderView;

    public OperationsHelper(StepContext stepContext, MrmRepository mrmRepository) {
        this.builderCo = new OperationsBuilderCo(stepContext, mrmRepository);
        // The CO builder has to exist first because the view builder takes it as an argument.
        this.builderView = new OperationsBuilderView(builderCo, stepContext, mrmRepository);
    }

    @Override
    public ObjectOperations buildObjectOperations(BENode beNode) {
        return builderFor(beNode).buildObjectOperations(beNode);
    }

    @Override
    public NodeOperations buildNodeOperations(BENode beNode) {
        return builderFor(beNode).buildNodeOperations(beNode);
    }

    @Override
    public FieldOperations buildFieldOperations(BEField beField) {
        return (beField instanceof ViewField ? builderView : builderCo).buildFieldOperations(beField);
    }

    private OperationsBuilder builderFor(BENode beNode) {
        // Any node that is not a ViewNode goes to the CO builder, which casts it to COSimple.
        return beNode instanceof ViewNode ? builderView : builderCo;
    }
}
