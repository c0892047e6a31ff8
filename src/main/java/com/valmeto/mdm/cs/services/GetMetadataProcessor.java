package com.valmeto.mdm.cs.services;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.co.meta.FieldMetadata;
import com.valmeto.mdm.sdo.co.meta.FieldOperations;
import com.valmeto.mdm.sdo.co.meta.NodeMetadata;
import com.valmeto.mdm.sdo.co.meta.ObjectMetadata;
import com.valmeto.mdm.sdo.co.meta.OperationMetadata;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.BEField;
import com.quanotro.mrm.repository.beans.schema.BENode;
import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.sif.message.PrivilegeType;

import mdm.informatica.cs_ors.GetMetadata;
import mdm.informatica.cs_ors.GetMetadataReturn;

/**
 * Gives the metadata of a business entity: its root node with its fields and child nodes, and for
 * each field whether the user of the step context may read, create and update it.
 */
public class GetMetadataProcessor extends AbstractProcessor<GetMetadata, GetMetadataReturn, Void> {

    public GetMetadataProcessor(StepContext stepContext) {
        super(stepContext);
    }

    @Override
    public GetMetadataReturn process(GetMetadata request, Void config) throws StepException {
        String objectName = request.getParameters().getObjectName();
        XmlObject<?, ?> node = COUtil.getNode(stepContext.getMrmRepository().getCOConfig(), objectName);
        if (!(node instanceof CORoot)) {
            throw new StepException("SIP-50131", new Object[]{objectName});
        }
        ObjectMetadata objectMetadata = sdoFactory.create(ObjectMetadata.class);
        objectMetadata.setObject(buildNodeMetadata((CORoot) node));
        GetMetadataReturn getMetadataReturn = sdoFactory.create(GetMetadataReturn.class);
        getMetadataReturn.setObject(objectMetadata);
        return getMetadataReturn;
    }

    private NodeMetadata buildNodeMetadata(BENode beNode) {
        NodeMetadata nodeMetadata = sdoFactory.create(NodeMetadata.class);
        nodeMetadata.setName(beNode.getName());
        for (BEField beField : beNode.getFields()) {
            FieldOperations operations = sdoFactory.create(FieldOperations.class);
            operations.setRead(operation(beField, PrivilegeType.READ));
            operations.setCreate(operation(beField, PrivilegeType.CREATE));
            operations.setUpdate(operation(beField, PrivilegeType.UPDATE));
            FieldMetadata fieldMetadata = sdoFactory.create(FieldMetadata.class);
            fieldMetadata.setName(beField.getName());
            fieldMetadata.setOperations(operations);
            nodeMetadata.getField().add(fieldMetadata);
        }
        for (BENode child : beNode.getChildNodes()) {
            nodeMetadata.getChild().add(buildNodeMetadata(child));
        }
        return nodeMetadata;
    }

    private OperationMetadata operation(BEField beField, PrivilegeType privilegeType) {
        OperationMetadata operationMetadata = sdoFactory.create(OperationMetadata.class);
        operationMetadata.setAllowed(stepContext.hasPrivilege(beField, privilegeType));
        return operationMetadata;
    }
}
