/*
 * Returns one history event of a business entity, accepting either a view key or a plain key. The
 * key is passed through TransformViewKey2BEKey; a non-null result means it was a view key, and
 * that key's name is kept as the view name. The event is read with the translated key, and for
 * view keys the resulting HistoryEntity is transformed back into the view's shape. The view name,
 * null for plain keys, is echoed in the return parameters.
 */
package com.valmeto.mdm.cs.services;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.TransformBEHistoryEntity2View;
import com.valmeto.mdm.cs.steps.TransformCoFilter;
import com.valmeto.mdm.cs.steps.TransformViewKey2BEKey;
import com.valmeto.mdm.sdo.co.base.HistoryEntity;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.SipException;

import mdm.informatica.cs_ors.GetEventDetails;
import mdm.informatica.cs_ors.GetEventDetailsParameters;
import mdm.informatica.cs_ors.GetEventDetailsReturn;
import mdm.informatica.cs_ors.GetEventDetailsReturnParameters;

/**
 * Returns the details of a history event of a business entity.
 *
 */
public class GetEventDetailsProcessor extends AbstractProcessor<GetEventDetails, GetEventDetailsReturn, Void> {

	public GetEventDetailsProcessor(StepContext stepContext) {
		super(stepContext);
	}

	@Override
	public GetEventDetailsReturn process(GetEventDetails request, Void config) throws SipException, StepException {
		GetEventDetailsParameters parameters = request.getParameters();
		BusinessEntityKey viewKey = parameters.getBusinessEntityKey();
		BusinessEntityKey coKey = new TransformViewKey2BEKey(stepContext).transform(viewKey);
		String viewName = null;
		if (coKey != null) {
			viewName = viewKey.getName();
		} else {
			coKey = viewKey;
		}

		CoFilter viewFilter = parameters.getCoFilter();
		// The filter is converted here for both key kinds, and both the converted and the original
		// filter are passed to the event lookup.
		CoFilter coFilter = new TransformCoFilter(stepContext).convert(viewFilter);

		com.valmeto.mdm.cs.steps.event.GetEventDetails getEventDetails = new com.valmeto.mdm.cs.steps.event.GetEventDetails(stepContext);

		HistoryEntity historyEntity = getEventDetails.getHistoryEntity(coKey, parameters.getEventId(), coFilter, viewFilter);

		// Only a translated key has a view name, so plain keys return the entity untransformed.
		if (viewName != null) {
			historyEntity = new TransformBEHistoryEntity2View(stepContext).transform(viewName, historyEntity);
		}
		GetEventDetailsReturn result = sdoFactory.create(GetEventDetailsReturn.class);
		result.setObject(historyEntity);

		GetEventDetailsReturnParameters returnParameters = sdoFactory.create(GetEventDetailsReturnParameters.class);
		returnParameters.setView(viewName);
		result.setParameters(returnParameters);
		return result;
	}

}
