package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.BENodeTransformation;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.util.Map;

/**
 * Implement a Direct Transformer.
 * 
 * This is to be used when the source data already maps exactly (field names, data types) with the target (Business
 * Entities in the CO)
 * 
 */
public class DirectTransformer extends MapBasedTransformer {

  public DirectTransformer(MrmRepository mrm, StepContext stepCtx, BENodeTransformation beNodeTransformer,
      SourceQuery sourceQuery) {
    super(mrm, stepCtx, beNodeTransformer, sourceQuery);
  }

  /**
   * Identity transform that returns the same map instance, so any change to the result also
   * changes the source row map.
   */
  @Override
  protected Map<String, Object> transformMap(final Map<String, Object> sourceRowMap) throws StepException {
    return sourceRowMap;
  }

}
