/*
 * Replaces a related record with the result of PromotePreviewHelper.previewBVT for an interaction
 * and effective date, but only when the record's HUB_STATE_IND maps to HubStateIndicator.ACTIVE; a
 * record in any other state comes back unchanged. RelatedLoader keeps one instance and calls
 * process for each loaded record.
 */
package com.valmeto.mdm.cs.steps.getrelated;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.PromotePreviewHelper;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.util.SqlHelper;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.RecordKey;

import java.util.Date;

public class PreviewPromoteCalculator {
	
	private final StepContext stepContext;

	public PreviewPromoteCalculator(StepContext stepContext) {
		this.stepContext = stepContext;
	}

	public Record process(Record record, MrmBaseObject bo, String interactionId, Date effectiveDate) {  
		HubStateIndicator hub_state_ind = HubStateIndicator.getState(SqlHelper.toBigDecimal(record.getField("HUB_STATE_IND").getValue()).intValue());  
		if (!HubStateIndicator.ACTIVE.equals(hub_state_ind)){
			return record;
		}
		try {
			// The preview is keyed by the base object's UID and the record's ROWID_OBJECT, and the
			// object's version-enabled flag is passed through.
			return PromotePreviewHelper.previewBVT(stepContext, bo.getQuanotroUid(stepContext.getMrmRepository()), RecordKey.rowid(record.getField("ROWID_OBJECT").getValue().toString()), interactionId, effectiveDate,bo.isVersionEnabled());
		} catch (StepException e) {
			// StepException is checked, so it is rethrown as SipRuntimeException with the same
			// error code, which lets process run inside the lambda in RelatedLoader.previewBvt.
			throw new SipRuntimeException(e.getErrorCode(), null, e.getLocalizedMessage(), e);
		}
	}
}
