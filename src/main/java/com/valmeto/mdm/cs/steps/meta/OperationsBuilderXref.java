/*
 * Computes node-level operation metadata for the cross-reference records of a CO node. It asks the
 * step context whether the current caller holds read, create, update or delete privilege on the
 * xref resource of the node's hub object. Object and field operations are not produced, and merge
 * and unmerge are left out of the node result.
 */
package com.valmeto.mdm.cs.steps.meta;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.co.meta.FieldOperations;
import com.valmeto.mdm.sdo.co.meta.NodeOperations;
import com.valmeto.mdm.sdo.co.meta.ObjectOperations;
import com.valmeto.mdm.sdo.co.meta.OperationMetadata;
import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.mrm.repository.beans.schema.BEField;
import com.quanotro.mrm.repository.beans.schema.BENode;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.HashSet;
import java.util.Set;

public class OperationsBuilderXref implements OperationsBuilder {

    private final StepContext stepContext;

    private final MrmRepository mrmRepository;

    private final SDOFactory sdoFactory;

    OperationsBuilderXref(StepContext stepContext, MrmRepository mrmRepository) {
        this.stepContext = stepContext;
        this.mrmRepository = mrmRepository;
        this.sdoFactory = new SDOFactory(stepContext.getHelperContext());
    }

    @Override
    public NodeOperations buildNodeOperations(BENode beNode) {
        // Unlike the view builder, the node must itself be a COSimple; another BENode subtype
        // throws ClassCastException.
        COSimple coSimple = (COSimple) beNode;
        boolean readAllowed = isPrivilegeAllowedOnXref(coSimple, PrivilegeType.READ);
        OperationMetadata read = createOperationMetadata(readAllowed);

        boolean createAllowed = isPrivilegeAllowedOnXref(coSimple, PrivilegeType.CREATE);
        OperationMetadata create = createOperationMetadata(createAllowed);

        boolean updateAllowed = isPrivilegeAllowedOnXref(coSimple, PrivilegeType.UPDATE);
        OperationMetadata update = createOperationMetadata(updateAllowed);

        boolean deleteAllowed = isPrivilegeAllowedOnXref(coSimple, PrivilegeType.DELETE);
        OperationMetadata delete = createOperationMetadata(deleteAllowed);

        // Merge and unmerge are passed as null because only the four privilege types above are
        // checked for xref records.
        return OperationsUtil.createNodeOperations(sdoFactory, read, create, update, null, delete, null);
    }

    @Override
    public ObjectOperations buildObjectOperations(BENode beNode) {
        // xref doesn't have object level operations, only node level
        return null;
    }

    @Override
    public FieldOperations buildFieldOperations(BEField beField) {
        // xref doesn't have field level operations, only node level
        return null;
    }

    /**
     * Package-private wrapper over OperationsUtil so every metadata object uses this builder's SDO
     * factory.
     */
    OperationMetadata createOperationMetadata(boolean isAllowed) {
        return OperationsUtil.createOperationMetadata(sdoFactory, isAllowed);
    }

    private boolean isPrivilegeAllowedOnXref(COSimple coSimple, PrivilegeType privilegeType) {
        // Privileges are checked on the hub object's name, so CO nodes sharing a hub object get
        // the same xref answer.
        MrmBaseObject hubObject = coSimple.findHubObject(mrmRepository);
        String boName = hubObject.getName();

        Set<String> xrefUid = new HashSet<>();
        // The resource id is the string form of QuanotroObjectType.XREF, a dot, and the base
        // object name. For base object C_PARTY it ends in ".C_PARTY".
        xrefUid.add(QuanotroObjectType.XREF + "." + boName);

        Set<PrivilegeType> privilegeTypes = new HashSet<>();
        // One privilege type per call, so hasAllPrivileges here means exactly that one privilege
        // on that one resource.
        privilegeTypes.add(privilegeType);

        return stepContext.hasAllPrivileges(xrefUid, privilegeTypes);
    }
}
