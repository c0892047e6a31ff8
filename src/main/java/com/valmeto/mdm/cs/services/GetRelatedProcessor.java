/*
 * Copies the GetRelated request fields into a GetRelatedParams object and runs the GetRelated step
 * with it. The RelatedEntityPager the step returns is wrapped unchanged in a GetRelatedReturn.
 */
package com.valmeto.mdm.cs.services;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.getrelated.GetRelatedParams;
import com.valmeto.mdm.sdo.co.base.RelatedEntityPager;
import com.valmeto.mdm.sdo.cs.base.RelationshipFilter;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.SipException;

import mdm.informatica.cs_ors.GetRelated;
import mdm.informatica.cs_ors.GetRelatedParameters;
import mdm.informatica.cs_ors.GetRelatedReturn;

/**
 * Queries entities related to a business entity, based on provided filter criteria.
 *
 */
public class GetRelatedProcessor extends AbstractProcessor<GetRelated, GetRelatedReturn, Void> {

	public GetRelatedProcessor(StepContext stepContext) {
		super(stepContext);
	}

	@Override
	public GetRelatedReturn process(GetRelated request, Void config) throws SipException, StepException {
		GetRelatedParameters parameters = request.getParameters();

		GetRelatedParams params = new GetRelatedParams();
		params.setBusinessEntityKey(parameters.getBusinessEntityKey());
		params.setPager(parameters.getPager());
		// Record states are copied only when the wrapper element is present; otherwise that field
		// of params keeps its default.
		if (parameters.getRecordStates() != null) {
			params.setRecordStates(parameters.getRecordStates().getRecordState());
		}
		RelationshipFilter relationshipFilter = parameters.getRelationshipFilter();
		// Without a relationship filter the entity label and types, relationship label and types,
		// and direction flag are all left unset, so the step runs without those restrictions from
		// the request.
		if (relationshipFilter != null) {
			params.setEntityLabel(relationshipFilter.getEntityLabel());
			params.setEntityTypes(relationshipFilter.getEntityType());
			params.setRelationshipLabel(relationshipFilter.getRelationshipLabel());
			params.setRelationshipTypes(relationshipFilter.getRelationshipType());
			params.setHonorDirection(relationshipFilter.isHonorDirection());
		}
		params.setEffectiveDate(parameters.getEffectiveDate());

		params.setLoadInactive(parameters.isLoadInactive());
		params.setReadSystemFields(parameters.isReadSystemFields());

		// Invoke querying related data
		com.valmeto.mdm.cs.steps.GetRelated getRelated = new com.valmeto.mdm.cs.steps.GetRelated(stepContext);
		RelatedEntityPager result = getRelated.invoke(params);

		GetRelatedReturn getRelatedReturn = sdoFactory.create(GetRelatedReturn.class);
		getRelatedReturn.setObject(result);
		return getRelatedReturn;
	}

}
