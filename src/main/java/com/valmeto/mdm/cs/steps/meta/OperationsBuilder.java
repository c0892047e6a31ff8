package com.valmeto.mdm.cs.steps.meta;

import com.valmeto.mdm.sdo.co.meta.FieldOperations;
import com.valmeto.mdm.sdo.co.meta.NodeOperations;
import com.valmeto.mdm.sdo.co.meta.ObjectOperations;
import com.quanotro.mrm.repository.beans.schema.BEField;
import com.quanotro.mrm.repository.beans.schema.BENode;

/**
 * Builds the operations the user of a step context may run on an object, a node and a field.
 */
public interface OperationsBuilder {

    ObjectOperations buildObjectOperations(BENode beNode);

    NodeOperations buildNodeOperations(BENode beNode);

    FieldOperations buildFieldOperations(BEField beField);
}
