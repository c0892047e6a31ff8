/*
 * Deletes a business entity's pending composite object through the shared hub-state flow of
 * AbstractSetHubStateCO, supplying a SIF delete request for the root key and answering true to the
 * base class's sortForDelete hook.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.util.SifApiHelper;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.QuanotroRequest;

import java.util.Date;

public class DeletePendingCO extends AbstractSetHubStateCO {

	private StepContext stepContext;

	public DeletePendingCO(StepContext stepContext) {
		this.stepContext = stepContext;
	}
	
	@Override
	protected boolean sortForDelete() {
		return true;
	}
	
	@Override
	protected QuanotroRequest createSifRequest(String interactionID, String coRoot, RecordKey rootKey) {
		return SifApiHelper.createDeleteRequest(interactionID, coRoot, rootKey);
	}
	
    /**
     * Uses the step context given at construction and casts the base class's execute result to
     * CompositeObjectBase.
     */
    public CompositeObjectBase delete(BusinessEntityKey boKey, String interactionID, Date cutoffDate) throws StepException {
		return (CompositeObjectBase) execute(stepContext, boKey, interactionID, cutoffDate);
	}

}
