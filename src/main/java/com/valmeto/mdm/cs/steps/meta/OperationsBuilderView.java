/*
 * Computes which operations a view node, its owning object or a field may perform. It maps the
 * view onto the CO nodes and fields behind it and asks the wrapped OperationsBuilderCo about each.
 * Reads go through the CO-to-view transformation group, writes through the view-to-CO group, and
 * unmerge through the single CO node the view node maps to. A node operation is granted only if
 * its CO privilege rule holds and the cleanse functions of the relevant transformations may be
 * executed. Results are packed into SDO objects through OperationsUtil with a factory made from
 * the step context.
 */
package com.valmeto.mdm.cs.steps.meta;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.co.meta.FieldOperations;
import com.valmeto.mdm.sdo.co.meta.NodeOperations;
import com.valmeto.mdm.sdo.co.meta.ObjectOperations;
import com.valmeto.mdm.sdo.co.meta.OperationMetadata;
import com.valmeto.mdm.sdo.co.meta.TriggerOperationMetadata;
import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.mrm.repository.beans.schema.AbstractCVGroup;
import com.quanotro.mrm.repository.beans.schema.BEField;
import com.quanotro.mrm.repository.beans.schema.BENode;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.CVTransformation;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.ViewField;
import com.quanotro.mrm.repository.beans.schema.ViewNode;
import com.quanotro.mrm.repository.util.ViewTransformUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OperationsBuilderView implements OperationsBuilder {

    /**
     * Supplies every privilege check and metadata object; this class only decides which CO nodes
     * and fields to check and how to combine the answers.
     */
    private final OperationsBuilderCo builderCo;

    private final MrmRepository mrmRepository;

    private final SDOFactory sdoFactory;

    OperationsBuilderView(OperationsBuilderCo builderCo, StepContext stepContext, MrmRepository mrmRepository) {
        this.builderCo = builderCo;
        this.mrmRepository = mrmRepository;
        this.sdoFactory = new SDOFactory(stepContext.getHelperContext());
    }

    @Override
    public ObjectOperations buildObjectOperations(BENode beNode) {
        // The cast requires the node passed in to be a ViewNode; any other BENode subtype throws
        // ClassCastException here, as does a found CO item that is not a COSimple.
        COSimple coSimple = (COSimple) ViewTransformUtil.findCOItemForViewNode(mrmRepository, (ViewNode) beNode);

        // With no CO node behind the view, every object operation is reported as not allowed
        // rather than failing.
        if (coSimple == null) {
            return createNotAllowedObjectOperations();
        }

        return builderCo.buildObjectOperations(coSimple);
    }

    private ObjectOperations createNotAllowedObjectOperations() {
        // All seven operations are denied; create, update, merge and unmerge use the trigger form
        // without a task element, the others plain metadata.
        final OperationMetadata read = builderCo.createOperationMetadata(false);
        final OperationMetadata search = builderCo.createOperationMetadata(false);
        final TriggerOperationMetadata create = builderCo.createOperationMetadataNoTaskElement(false);
        final TriggerOperationMetadata update = builderCo.createOperationMetadataNoTaskElement(false);
        final TriggerOperationMetadata merge = builderCo.createOperationMetadataNoTaskElement(false);
        final OperationMetadata delete = builderCo.createOperationMetadata(false);
        final TriggerOperationMetadata unmerge = builderCo.createOperationMetadataNoTaskElement(false);
        return OperationsUtil.createObjectOperations(sdoFactory, read, search, create, update, merge, delete, unmerge);
    }

    @Override
    public NodeOperations buildNodeOperations(BENode beNode) {
        ViewNode viewNode = (ViewNode) beNode;
        List<COSimple> coSimplesForRead = getCoSimplesForRead(viewNode);
        List<COSimple> coSimplesForWrite = getCoSimplesForWrite(viewNode);
        List<COSimple> coSimpleForGroupRoot = getCoSimpleForGroupRoot(viewNode);
        List<CVTransformation> co2viewTransformations = ViewTransformUtil.getC2VTransformationsForTarget(mrmRepository, viewNode);
        List<CVTransformation> view2coTransformations = ViewTransformUtil.getV2CTransformationsForSource(mrmRepository, viewNode);

        // Read and update need the privilege on at least one mapped CO node, while create, merge
        // and delete need it on every node of the write group; an empty group denies the operation
        // under both rules.
        boolean readAllowed = hasCoPrivilegeOnAtLeastOneCoSimple(coSimplesForRead, OperationsBuilderCo.Operation.READ);
        // Each privilege result is then combined with the transformation check for the same
        // operation, so a denied cleanse function blocks the operation even when CO privileges
        // allow it.
        readAllowed = readAllowed && isExecuteAllowedOnViewTransformations(co2viewTransformations, view2coTransformations, OperationsBuilderCo.Operation.READ);
        final OperationMetadata read = builderCo.createOperationMetadata(readAllowed);

        boolean createAllowed = hasCoPrivilegeOnAllCoSimples(coSimplesForWrite, OperationsBuilderCo.Operation.CREATE);
        createAllowed = createAllowed && isExecuteAllowedOnViewTransformations(co2viewTransformations, view2coTransformations, OperationsBuilderCo.Operation.CREATE);
        final OperationMetadata create = builderCo.createOperationMetadata(createAllowed);

        boolean updateAllowed = hasCoPrivilegeOnAtLeastOneCoSimple(coSimplesForWrite, OperationsBuilderCo.Operation.UPDATE);
        updateAllowed = updateAllowed && isExecuteAllowedOnViewTransformations(co2viewTransformations, view2coTransformations, OperationsBuilderCo.Operation.UPDATE);
        final OperationMetadata update = builderCo.createOperationMetadata(updateAllowed);

        boolean mergeAllowed = hasCoPrivilegeOnAllCoSimples(coSimplesForWrite, OperationsBuilderCo.Operation.MERGE);
        mergeAllowed = mergeAllowed && isExecuteAllowedOnViewTransformations(co2viewTransformations, view2coTransformations, OperationsBuilderCo.Operation.MERGE);
        final OperationMetadata merge = builderCo.createOperationMetadata(mergeAllowed);

        boolean deleteAllowed = hasCoPrivilegeOnAllCoSimples(coSimplesForWrite, OperationsBuilderCo.Operation.DELETE);
        deleteAllowed = deleteAllowed && isExecuteAllowedOnViewTransformations(co2viewTransformations, view2coTransformations, OperationsBuilderCo.Operation.DELETE);
        final OperationMetadata delete = builderCo.createOperationMetadata(deleteAllowed);

        // Unmerge is checked only against the CO node the view node maps to directly, not against
        // the read or write groups.
        boolean unmergeAllowed = hasCoPrivilegeOnAllCoSimples(coSimpleForGroupRoot, OperationsBuilderCo.Operation.UNMERGE);
        unmergeAllowed = unmergeAllowed && isExecuteAllowedOnViewTransformations(co2viewTransformations, view2coTransformations, OperationsBuilderCo.Operation.UNMERGE);
        final OperationMetadata unmerge = builderCo.createOperationMetadata(unmergeAllowed);

        return OperationsUtil.createNodeOperations(sdoFactory, read, create, update, merge, delete, unmerge);
    }

    private List<COSimple> getCoSimplesForRead(ViewNode viewNode) {
        final AbstractCVGroup<?, ?> co2ViewGroup = ViewTransformUtil.getC2VGroupForTarget(mrmRepository, viewNode);
        // A view node with no CO-to-view group yields an empty list, which later makes read not
        // allowed.
        final List<COSimple> coSimplesForRead = (co2ViewGroup == null) ? Collections.<COSimple>emptyList() : ViewTransformUtil.getCoNodesFromC2VGroup(mrmRepository, co2ViewGroup);
        return coSimplesForRead;
    }

    private List<COSimple> getCoSimplesForWrite(ViewNode viewNode) {
        final AbstractCVGroup<?, ?> view2CoGroup = ViewTransformUtil.getV2CGroupForSource(mrmRepository, viewNode);
        final List<COSimple> coSimplesForWrite = (view2CoGroup == null) ? Collections.<COSimple>emptyList() : ViewTransformUtil.getCoNodesFromV2CGroup(mrmRepository, view2CoGroup);
        return coSimplesForWrite;
    }

    private List<COSimple> getCoSimpleForGroupRoot(ViewNode viewNode) {
        final COSimple coSimple = (COSimple)ViewTransformUtil.findCOItemForViewNode(mrmRepository, viewNode);
        // Wraps the directly mapped CO node in a one-element list so it goes through the same
        // all-nodes check; when none is found the empty list denies unmerge.
        final List<COSimple> coSimpleForGroupRoot = (coSimple == null) ? Collections.<COSimple>emptyList() : Arrays.asList(coSimple);
        return coSimpleForGroupRoot;
    }

    private boolean hasCoPrivilegeOnAtLeastOneCoSimple(List<COSimple> coSimples, OperationsBuilderCo.Operation operation) {
        // An empty list returns false so that a view node with no mapped CO nodes grants nothing.
        if (coSimples.isEmpty()) {
            return false;
        }
        for (COSimple coSimple : coSimples) {
            if (builderCo.isOperationAllowedOnNode(coSimple, operation)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasCoPrivilegeOnAllCoSimples(List<COSimple> coSimples, OperationsBuilderCo.Operation operation) {
        // Checked before the loop because an empty list would otherwise pass vacuously and grant
        // the operation.
        if (coSimples.isEmpty()) {
            return false;
        }
        for (COSimple coSimple : coSimples) {
            if (!builderCo.isOperationAllowedOnNode(coSimple, operation)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both directions are evaluated up front, then the operation picks which must pass: read and
     * merge need only the CO-to-view side, create, update and delete need both, and unmerge needs
     * neither. For example, if only the view-to-CO cleanse functions are denied, read and merge
     * still pass but create, update and delete fail.
     */
    private boolean isExecuteAllowedOnViewTransformations(List<CVTransformation> co2viewTransformations, List<CVTransformation> view2coTransformations, OperationsBuilderCo.Operation operation) {
        final boolean co2ViewTransformationsAllowedToExecute = builderCo.isExecuteAllowedOnCleanseFunctions(co2viewTransformations);
        final boolean view2CoTransformationsAllowedToExecute = builderCo.isExecuteAllowedOnCleanseFunctions(view2coTransformations);

        switch (operation) {
        case READ:
            return co2ViewTransformationsAllowedToExecute;
        case CREATE:
            return co2ViewTransformationsAllowedToExecute &&
                    view2CoTransformationsAllowedToExecute;
        case UPDATE:
            return co2ViewTransformationsAllowedToExecute &&
                    view2CoTransformationsAllowedToExecute;
        case DELETE:
            return co2ViewTransformationsAllowedToExecute &&
                    view2CoTransformationsAllowedToExecute;
        case MERGE:
            return co2ViewTransformationsAllowedToExecute;
        case UNMERGE:
            return true;
        default:
            // Reached only for an Operation constant not listed above.
            throw new IllegalArgumentException("operation");
        }
    }

    @Override
    public FieldOperations buildFieldOperations(BEField beField) {
        List<BEField> coFieldsForRead = getCoFieldsForRead(beField);
        List<BEField> coFieldsForWrite = getCoFieldsForWrite(beField);

        // Every mapped CO field must allow the operation; unlike the node checks, an empty field
        // list passes the loop and grants it.
        boolean readAllowed = hasFieldPrivilegeOnAllCoFields(coFieldsForRead, OperationsBuilderCo.Operation.READ);
        final OperationMetadata read = builderCo.createOperationMetadata(readAllowed);

        boolean createAllowed = hasFieldPrivilegeOnAllCoFields(coFieldsForWrite, OperationsBuilderCo.Operation.CREATE);
        final OperationMetadata create = builderCo.createOperationMetadata(createAllowed);

        // Update additionally requires each write-side CO field to be updatable; if any is not,
        // the && skips the privilege loop.
        boolean isFieldsUpdatable = hasAllFieldsUpdatable(coFieldsForWrite);
        boolean updateAllowed = isFieldsUpdatable && hasFieldPrivilegeOnAllCoFields(coFieldsForWrite, OperationsBuilderCo.Operation.UPDATE);
        final OperationMetadata update = builderCo.createOperationMetadata(updateAllowed);

        return OperationsUtil.createFieldOperations(sdoFactory, read, create, update);
    }

    private List<BEField> getCoFieldsForRead(BEField beField) {
        List<BEField> coFieldsForRead;
        // A ViewField is mapped to its CO fields through the CO-to-view group; any other field is
        // checked as itself in a one-element list.
        if (beField instanceof ViewField) {
            ViewField viewField = (ViewField) beField;
            coFieldsForRead = ViewTransformUtil.getCoFieldsFromC2VGroup(mrmRepository, viewField);
        } else {
            coFieldsForRead = Arrays.asList(beField);
        }
        return coFieldsForRead;
    }

    private List<BEField> getCoFieldsForWrite(BEField beField) {
        List<BEField> coFieldsForWrite;
        if (beField instanceof ViewField) {
            ViewField viewField = (ViewField) beField;
            // Same as the read side but through the view-to-CO group, so read and write can be
            // judged on different CO fields.
            coFieldsForWrite = ViewTransformUtil.getCoFieldsFromV2CGroup(mrmRepository, viewField);
        } else {
            coFieldsForWrite = Arrays.asList(beField);
        }
        return coFieldsForWrite;
    }

    private boolean hasAllFieldsUpdatable(List<BEField> beFields) {
        for (BEField beField : beFields) {
            if (!builderCo.isFieldUpdatable(beField)) {
                return false;
            }
        }

        return true;
    }

    private boolean hasFieldPrivilegeOnAllCoFields(List<BEField> beFields, OperationsBuilderCo.Operation operation) {
        for (BEField beField : beFields) {
            if (!builderCo.isOperationAllowedOnField(beField, operation)) {
                return false;
            }
        }

        return true;
    }
}
