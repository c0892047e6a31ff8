/*
 * Runs a match for a match rule set and shapes the matched entities for output. The steps run in a
 * fixed order: match, enrich with projection properties, transform to the output view, project,
 * then localize. The return values of the enrich and output-view steps are not used, so whatever
 * they change is in the pager itself. Projection's return value replaces the pager. The three
 * private builders copy the request's filters and flags into each step's parameter object.
 */
package com.valmeto.mdm.cs.services;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.EnrichCOPager;
import com.valmeto.mdm.cs.steps.EnrichPagerParams;
import com.valmeto.mdm.cs.steps.MatchCOParams;
import com.valmeto.mdm.cs.steps.ProjectionCOPager;
import com.valmeto.mdm.cs.steps.ProjectionParams;
import com.valmeto.mdm.cs.steps.TransformPager2OutputView;
import com.valmeto.mdm.cs.steps.localization.LocalizationCOHelper;
import com.valmeto.mdm.sdo.co.base.MatchedEntityPager;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.SipException;

import commonj.sdo.DataObject;

import mdm.informatica.cs_ors.MatchCO;
import mdm.informatica.cs_ors.MatchCOParameters;
import mdm.informatica.cs_ors.MatchCOReturn;

/**
 * Returns the matched entities for the given match rule set.
 *
 */
public class MatchCOProcessor extends AbstractProcessor<MatchCO, MatchCOReturn, Void> {

	public MatchCOProcessor(StepContext stepContext) {
		super(stepContext);
	}

	@Override
	public MatchCOReturn process(MatchCO request, Void config) throws SipException, StepException {
        MatchCOParameters parameters = request.getParameters();
        MatchCOParams params = createMatchCOParams(parameters);

        // Invoke matching
		MatchedEntityPager result = new com.valmeto.mdm.cs.steps.MatchCO(stepContext).match(params);

		// Enrich with projection properties
		EnrichPagerParams inputParams = createEnrichPagerParams(parameters);
		// Enrichment runs before the output-view transform and projection, so those later steps
		// see the enriched pager.
		new EnrichCOPager(stepContext).enrich(result, inputParams);

		CoFilter outputFilter = parameters.getOutputFilter();
		TransformPager2OutputView transformPager2OutputView = new TransformPager2OutputView(stepContext);
		transformPager2OutputView.transform(result, outputFilter);

        ProjectionParams projectionParams = createProjectionParams(parameters);
        // Projection can return a different pager, so the reassignment is needed for localization
        // and the response to use the projected result.
        result = new ProjectionCOPager(stepContext).project(result, projectionParams);

		LocalizationCOHelper.localize((DataObject) result, stepContext);

		MatchCOReturn matchCOReturn = sdoFactory.create(MatchCOReturn.class);
		matchCOReturn.setObject(result);
		return matchCOReturn;
	}

	/**
	 * Carries the same three request values as createEnrichPagerParams: CoFilter, output filter
	 * and the system-field flag.
	 */
	private ProjectionParams createProjectionParams(MatchCOParameters parameters) {
		ProjectionParams params = new ProjectionParams();
		params.setCoFilter(parameters.getCoFilter());
		params.setOutputFilter(parameters.getOutputFilter());
        params.setReadSystemFields(parameters.isReadSystemFields());
		return params;
	}

	private EnrichPagerParams createEnrichPagerParams(MatchCOParameters parameters) {
		EnrichPagerParams inputParams = new EnrichPagerParams();
		inputParams.setCoFilter(parameters.getCoFilter());
		inputParams.setOutputFilter(parameters.getOutputFilter());
        inputParams.setReadSystemFields(parameters.isReadSystemFields());
		return inputParams;
	}

	/**
	 * Maps the request to match step parameters, passing the fuzzy filter list and match columns
	 * as received from the request.
	 */
	private MatchCOParams createMatchCOParams(MatchCOParameters parameters) {
		MatchCOParams params = new MatchCOParams();
		params.setMatchRuleSet(parameters.getMatchRuleSet());
		params.setFuzzyFilterList(parameters.getFuzzyFilter());
		params.setCoFilter(parameters.getCoFilter());
		// Case-insensitive matching is always off here, and no request field changes it.
		params.setCaseInsensitive(false);
		params.setMatchColumns(parameters.getMatchColumns());
        params.setReadSystemFields(parameters.isReadSystemFields());
		return params;
	}

}
