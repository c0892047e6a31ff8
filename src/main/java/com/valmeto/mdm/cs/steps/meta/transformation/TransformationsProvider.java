package com.valmeto.mdm.cs.steps.meta.transformation;

import com.quanotro.mrm.repository.beans.schema.BENode;
import com.quanotro.mrm.repository.beans.schema.CVTransformation;

import java.util.List;

/**
 * Gives the transformations that run on the data of a node.
 */
public interface TransformationsProvider {

    List<CVTransformation> getTransformations(BENode beNode);
}
