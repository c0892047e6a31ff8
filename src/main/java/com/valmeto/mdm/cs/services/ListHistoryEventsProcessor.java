/*
 * Lists the history events of a business entity given either a view key or a plain key.
 * TransformViewKey2BEKey decides the case: a non-null result means a view key, whose name becomes
 * the view name and whose CoFilter is converted. The key, period, filter, granularity, change type
 * filter and pager are passed to the ListHistoryEvents step. For view keys the returned
 * HistoryItemPager is transformed back to the view representation, and the view name, null for
 * plain keys, is echoed in the return parameters.
 */
package com.valmeto.mdm.cs.services;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.ListHistoryEventsParams;
import com.valmeto.mdm.cs.steps.TransformBEHistoryEvents2View;
import com.valmeto.mdm.cs.steps.TransformCoFilter;
import com.valmeto.mdm.cs.steps.TransformViewKey2BEKey;
import com.valmeto.mdm.cs.steps.history.provider.ListHistoryEventsProvider;
import com.valmeto.mdm.sdo.co.base.HistoryItemPager;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.SipException;

import java.util.Optional;

import mdm.informatica.cs_ors.ListHistoryEvents;
import mdm.informatica.cs_ors.ListHistoryEventsParameters;
import mdm.informatica.cs_ors.ListHistoryEventsReturn;
import mdm.informatica.cs_ors.ListHistoryEventsReturnParameters;

/**
 * Get History events for business entity
 *
 */
public class ListHistoryEventsProcessor extends AbstractProcessor<ListHistoryEvents, ListHistoryEventsReturn, Void> {

	public ListHistoryEventsProcessor(StepContext stepContext) {
		super(stepContext);
	}

	@Override
	public ListHistoryEventsReturn process(ListHistoryEvents request, Void config) throws SipException, StepException {
		ListHistoryEventsParameters params = request.getParameters();

		BusinessEntityKey viewKey = params.getBusinessEntityKey();
		BusinessEntityKey key = new TransformViewKey2BEKey(stepContext).transform(viewKey);

		CoFilter filter = params.getCoFilter();
		String viewName = null;
		if (key != null) {
			viewName = viewKey.getName();
			// only for BE co filter should be adjusted
			CoFilter coFilter = new TransformCoFilter(stepContext).convert(filter);
			filter = coFilter;
		} else {
			// if no mapping then it is a plain BO key
			key = viewKey;
		}

		ListHistoryEventsParams getHistoryParams = new ListHistoryEventsParams();
		getHistoryParams.setBusinessEntityKey(key);
		getHistoryParams.setHistoryPeriod(params.getHistoryPeriod());
		// The filter is the converted one only for view keys. The granularity string below must
		// equal a Granularity constant name exactly, since enum valueOf is case-sensitive and
		// throws IllegalArgumentException otherwise; an absent granularity stays null.
		getHistoryParams.setCoFilter(filter);
		// Convert string to enum type
		getHistoryParams.setGranularity(
				Optional.ofNullable(params.getGranularity())
						.map(ListHistoryEventsProvider.Granularity::valueOf)
						.orElse(null));
		getHistoryParams.setChangeTypeFilter(params.getChangeTypeFilter());
		getHistoryParams.setPager(params.getPager());

		com.valmeto.mdm.cs.steps.history.ListHistoryEvents listHistoryEvents = new com.valmeto.mdm.cs.steps.history.ListHistoryEvents(stepContext);

		// Invoke
		HistoryItemPager result = listHistoryEvents.listEvents(getHistoryParams);
		// Plain keys have no view name, so their events are returned as the step produced them.
		if (viewName != null) {
			// transform to view representation
			HistoryItemPager transformed = new TransformBEHistoryEvents2View(stepContext).transform(viewName, result);
			result = transformed;
		}
		ListHistoryEventsReturn listHistoryEventsReturn = sdoFactory.create(ListHistoryEventsReturn.class);
		listHistoryEventsReturn.setObject(result);
		ListHistoryEventsReturnParameters retParameters = sdoFactory.create(ListHistoryEventsReturnParameters.class);
		retParameters.setView(viewName);
		listHistoryEventsReturn.setParameters(retParameters);
		return listHistoryEventsReturn;
	}

}
