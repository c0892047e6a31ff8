/*
 * Each build method answers one privilege question per operation through the step context, using
 * the privilege that Operation maps it to, and wraps each yes/no answer in metadata through
 * OperationsUtil with one shared SDOFactory. Object create, update, merge and unmerge also look up
 * the start workflow of a trigger event, so their metadata can carry a task. Node create and
 * update are further gated by a single check over the node's cleanse transformations. Field update
 * also depends on the field's repository metadata.
 */
package com.valmeto.mdm.cs.steps.meta;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.meta.transformation.CoTransformationsProvider;
import com.valmeto.mdm.cs.steps.meta.transformation.TransformationsProvider;
import com.valmeto.mdm.sdo.co.meta.FieldOperations;
import com.valmeto.mdm.sdo.co.meta.NodeOperations;
import com.valmeto.mdm.sdo.co.meta.ObjectOperations;
import com.valmeto.mdm.sdo.co.meta.OperationMetadata;
import com.valmeto.mdm.sdo.co.meta.TriggerOperationMetadata;
import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.mrm.repository.beans.schema.BEField;
import com.quanotro.mrm.repository.beans.schema.BEFieldMeta;
import com.quanotro.mrm.repository.beans.schema.BENode;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.CVTransformation;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.StartWorkflow;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.sif.message.PrivilegeType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Derives the operations on a CO node or field from the user's privileges on its base object and
 * columns. Create and update of a node also need the right to execute the cleanse functions of the
 * node's CO-to-CO transformations; create, update, merge and unmerge of an object carry the task
 * that a task trigger of the user's roles starts for them.
 */
public class OperationsBuilderCo implements OperationsBuilder {

    /** The resource type of cleanse functions, as the SAM resources name them. */
    private static final String CLEANSE_FUNCTION = "CLEANSE_FUNCTION.";

    /**
     * SEARCH is checked against READ and UNMERGE against MERGE, so for the same node search and
     * read always come out equal, as do merge and unmerge.
     */
    enum Operation {
        READ(PrivilegeType.READ), SEARCH(PrivilegeType.READ), CREATE(PrivilegeType.CREATE),
        UPDATE(PrivilegeType.UPDATE), MERGE(PrivilegeType.MERGE), DELETE(PrivilegeType.DELETE),
        UNMERGE(PrivilegeType.MERGE);

        private final PrivilegeType privilegeType;

        Operation(PrivilegeType privilegeType) {
            this.privilegeType = privilegeType;
        }
    }

    /**
     * Answers every privilege check, and is the context for which start workflows are looked up.
     */
    private final StepContext stepContext;

    private final MrmRepository mrmRepository;

    private final SDOFactory sdoFactory;

    private final TransformationsProvider transformationsProvider;

    OperationsBuilderCo(StepContext stepContext, MrmRepository mrmRepository) {
        this.stepContext = stepContext;
        this.mrmRepository = mrmRepository;
        // Built once from the context's helper context and shared by every metadata object this
        // builder creates.
        this.sdoFactory = new SDOFactory(stepContext.getHelperContext());
        this.transformationsProvider = new CoTransformationsProvider(mrmRepository);
    }

    @Override
    public ObjectOperations buildObjectOperations(BENode beNode) {
        // A node that is not a COSimple fails here with a ClassCastException; OperationsHelper
        // sends view nodes to the view builder instead.
        COSimple<?, ?> coSimple = (COSimple<?, ?>) beNode;
        // Read, search and delete carry only an allowed flag; the other four go through
        // createTriggerOperationMetadata with the event name beside them, which adds the task that
        // event starts.
        return OperationsUtil.createObjectOperations(sdoFactory,
                createOperationMetadata(isOperationAllowedOnNode(coSimple, Operation.READ)),
                createOperationMetadata(isOperationAllowedOnNode(coSimple, Operation.SEARCH)),
                createTriggerOperationMetadata(coSimple, Operation.CREATE, "CreateBE"),
                createTriggerOperationMetadata(coSimple, Operation.UPDATE, "UpdateBE"),
                createTriggerOperationMetadata(coSimple, Operation.MERGE, "MergeBE"),
                createOperationMetadata(isOperationAllowedOnNode(coSimple, Operation.DELETE)),
                createTriggerOperationMetadata(coSimple, Operation.UNMERGE, "UnMergeBE"));
    }

    @Override
    public NodeOperations buildNodeOperations(BENode beNode) {
        COSimple<?, ?> coSimple = (COSimple<?, ?>) beNode;
        // Computed once per node and applied only to create and update. For example, a user with
        // UPDATE on the node but without EXECUTE on one of its cleanse functions gets update false
        // while merge stays true.
        boolean transformationsAllowed = isExecuteAllowedOnCleanseFunctions(transformationsProvider.getTransformations(coSimple));
        return OperationsUtil.createNodeOperations(sdoFactory,
                createOperationMetadata(isOperationAllowedOnNode(coSimple, Operation.READ)),
                createOperationMetadata(isOperationAllowedOnNode(coSimple, Operation.CREATE) && transformationsAllowed),
                createOperationMetadata(isOperationAllowedOnNode(coSimple, Operation.UPDATE) && transformationsAllowed),
                createOperationMetadata(isOperationAllowedOnNode(coSimple, Operation.MERGE)),
                createOperationMetadata(isOperationAllowedOnNode(coSimple, Operation.DELETE)),
                createOperationMetadata(isOperationAllowedOnNode(coSimple, Operation.UNMERGE)));
    }

    /**
     * Update needs a field that is neither read-only nor a system field.
     */
    @Override
    public FieldOperations buildFieldOperations(BEField beField) {
        return OperationsUtil.createFieldOperations(sdoFactory,
                createOperationMetadata(isOperationAllowedOnField(beField, Operation.READ)),
                createOperationMetadata(isOperationAllowedOnField(beField, Operation.CREATE)),
                createOperationMetadata(isFieldUpdatable(beField) && isOperationAllowedOnField(beField, Operation.UPDATE)));
    }

    OperationMetadata createOperationMetadata(boolean isAllowed) {
        return OperationsUtil.createOperationMetadata(sdoFactory, isAllowed);
    }

    /**
     * Same trigger metadata shape with a null start workflow, so the result carries no task
     * whatever isAllowed is.
     */
    TriggerOperationMetadata createOperationMetadataNoTaskElement(boolean isAllowed) {
        return OperationsUtil.createTriggerOperationMetadata(mrmRepository, sdoFactory, isAllowed, null);
    }

    /**
     * The task is the one the trigger of the event for the user's roles and the node's business
     * entity starts.
     */
    private TriggerOperationMetadata createTriggerOperationMetadata(COSimple<?, ?> coSimple, Operation operation, String event) {
        // When no trigger is found, orElse(null) yields metadata without a task, while the allowed
        // flag is still taken from the privilege.
        StartWorkflow startWorkflow = COUtil.getOptionalStartWorkflow(stepContext, coSimple, event).orElse(null);
        return OperationsUtil.createTriggerOperationMetadata(mrmRepository, sdoFactory,
                isOperationAllowedOnNode(coSimple, operation), startWorkflow);
    }

    boolean isOperationAllowedOnNode(COSimple<?, ?> coSimple, Operation operation) {
        // Delegates to the step context with the mapped privilege, so a SEARCH check asks for
        // READ.
        return stepContext.hasPrivilege(coSimple, operation.privilegeType);
    }

    boolean isOperationAllowedOnField(BEField beField, Operation operation) {
        return stepContext.hasPrivilege(beField, operation.privilegeType);
    }

    boolean isFieldUpdatable(BEField beField) {
        BEFieldMeta meta = beField.getMetadata(mrmRepository);
        // A null read-only flag counts as not read-only; only an explicit TRUE blocks update. For
        // example, isReadOnly() null and isSystem() false give updatable.
        return !Boolean.TRUE.equals(meta.isReadOnly()) && !meta.isSystem();
    }

    /**
     * @return true when the user may execute the cleanse function of every cleanse transformation
     */
    boolean isExecuteAllowedOnCleanseFunctions(List<CVTransformation> transformations) {
        // An empty list returns true. Only transformations of type "cleanse" that name a function
        // are checked; the resource is the prefix plus the function, so function f needs EXECUTE
        // on "CLEANSE_FUNCTION.f".
        for (CVTransformation transformation : transformations) {
            if ("cleanse".equals(transformation.getType()) && StringUtils.isNotBlank(transformation.getFunction())
                    && !stepContext.hasAllPrivileges(Collections.singleton(CLEANSE_FUNCTION + transformation.getFunction()),
                            EnumSet.of(PrivilegeType.EXECUTE))) {
                // The first denied function decides; the rest are not checked.
                return false;
            }
        }
        return true;
    }
}
