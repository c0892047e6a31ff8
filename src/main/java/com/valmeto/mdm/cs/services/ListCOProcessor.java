/*
 * Lists composite object data for a CoFilter by passing the filter and system-field flag to the
 * ListCO step. The returned pager is localized in place and wrapped in a ListCOReturn.
 */
package com.valmeto.mdm.cs.services;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.ListCOParams;
import com.valmeto.mdm.cs.steps.localization.LocalizationCOHelper;
import com.valmeto.mdm.sdo.co.base.BaseObjectPager;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.SipException;

import commonj.sdo.DataObject;

import mdm.informatica.cs_ors.ListCO;
import mdm.informatica.cs_ors.ListCOParameters;
import mdm.informatica.cs_ors.ListCOReturn;

/**
 * Lists co data, based on provided filter criteria.
 *
 */
public class ListCOProcessor extends AbstractProcessor<ListCO, ListCOReturn, Void> {

	public ListCOProcessor(StepContext stepContext) {
		super(stepContext);
	}

	@Override
	public ListCOReturn process(ListCO request, Void config) throws SipException, StepException {
        ListCOParameters parameters = request.getParameters();
        ListCOParams params = new ListCOParams();
        params.setCoFilter(parameters.getCoFilter());
        params.setReadSystemFields(parameters.isReadSystemFields());

        // Invoke querying base objects
		com.valmeto.mdm.cs.steps.ListCO listCO = new com.valmeto.mdm.cs.steps.ListCO(stepContext);
		BaseObjectPager result = listCO.list(params);

		// Localization changes the pager itself before it is wrapped; the cast relies on the
		// generated pager type also being a DataObject.
		LocalizationCOHelper.localize((DataObject) result, stepContext);

		ListCOReturn listCOReturn = sdoFactory.create(ListCOReturn.class);
		listCOReturn.setObject(result);
		return listCOReturn;
	}

}
