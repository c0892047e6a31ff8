package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.CoRoot;
import com.valmeto.mdm.cs.server.invoker.Element;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.co.base.BaseObject;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.co.base.MatchedEntity;
import com.valmeto.mdm.sdo.co.base.MatchedEntityPager;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.Record;

import commonj.sdo.DataObject;

import java.util.List;

/**
 * The Class MatchCO.
 */
public class MatchCO extends AbstractListCO<MatchedEntityPager, MatchedEntity> {

	/** The Constant FUZZY_FILTER. */
	protected static final String FUZZY_FILTER = "fuzzyFilter";

	/** The Constant MATCH_RULE_SET. */
	protected static final String MATCH_RULE_SET = "matchRuleSet";

	/** The Constant MATCH_COLUMNS. */
	protected static final String MATCH_COLUMNS = "matchColumns";

	/** The step context. */
	private StepContext stepContext;

	/**
	 * Instantiates a new match CO.
	 *
	 * @param stepContext
	 *            the step context
	 */
	public MatchCO(StepContext stepContext) {
		this.stepContext = stepContext;
	}

	/**
	 * Match CO.
	 *
	 * @param matchCOParams
	 *            the match CO params
	 * @return the matched entity pager
	 * @throws StepException
	 *             the step exception
	 */
	public MatchedEntityPager match(MatchCOParams matchCOParams) throws StepException {

		CoFilterNode rootFilterNode = matchCOParams.getCoFilter().getObject();

		// The element is found by the root filter node's name alone and must be a CoRoot.
		CoRoot coRoot = (CoRoot) stepContext.getRepository().getCoElement(rootFilterNode.getName());

		// An unknown name fails with SIP-50103, before validation or any read.
		if (coRoot == null) {
			throw new StepException("SIP-50103", new Object[]{rootFilterNode.getName()});
		}

		MatchCOHelper matchCOHelper = new MatchCOHelper(stepContext);

		// Validation comes before the read. Matched records then go straight to the pager, with no
		// enrichment or projection step.
		matchCOHelper.validateRequest(matchCOParams, coRoot);

		Page<RecordStorage> page = matchCOHelper.readMany(matchCOParams, coRoot, rootFilterNode);

		return processRecords(stepContext, coRoot, page);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valmeto.mdm.cs.steps.AbstractListCO#createPagerObject(com.
	 * informatica.mdm.cs.server.invoker. StepContext,
	 * com.valmeto.mdm.cs.server.invoker.Element, java.util.List)
	 */
	@Override
	MatchedEntityPager createPagerObject(StepContext stepCtx, Element element, List<MatchedEntity> dataObjects) {

		// Match pagers come from the base types, not from the ORS types used for each business
		// entity.
		MatchedEntityPager pagerObject = stepCtx.getRepository().getCoBaseTypes().create(MatchedEntityPager.class);
		pagerObject.setMatchedEntity(dataObjects);

		return pagerObject;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valmeto.mdm.cs.steps.AbstractListCO# createPagerItem(com.
	 * informatica.mdm.cs.server.invoker.StepContext,
	 * com.valmeto.mdm.cs.server.invoker.Simple,
	 * com.valmeto.mdm.cs.steps.IRecordStorage,
	 * com.valmeto.mdm.sdo.co.base.BaseObject)
	 */
	@Override
	protected MatchedEntity createPagerItem(StepContext stepCtx, Simple simple, IRecordStorage recordStorage,
			BaseObject baseObject) {

		// Each match is wrapped in a composite of the element's type, which holds the base object
		// under a property named after that element.
		DataObject compositeObject = (DataObject) stepCtx.getRepository().getCoOrsTypes().create(simple.getName());
		compositeObject.set(simple.getName(), baseObject);

		MatchedEntity matchedEntity = stepCtx.getRepository().getCoBaseTypes().create(MatchedEntity.class);
		matchedEntity.setBusinessEntity((CompositeObjectBase) compositeObject);

		Record boRecord = recordStorage.getBoRecord();

		// The rule reads "<RULESET_NAME>|<RULE_NUMBER>", e.g. "Default|3". A missing field leaves
		// its side empty, so the result can be just "|".
		matchedEntity.setMatchRule(
				getStringValue(boRecord, "RULESET_NAME") + '|' + getStringValue(boRecord, "RULE_NUMBER"));
		matchedEntity.setMatchScore(getStringValue(boRecord, "MATCH_SCORE"));

		return matchedEntity;
	}

	/**
	 * Gets the string value.
	 *
	 * @param boRecord
	 *            the bo record
	 * @param fieldName
	 *            the field name
	 * @return the string value
	 */
	private static String getStringValue(Record boRecord, String fieldName) {
		// An absent field gives an empty string rather than null.
		Field field = boRecord.getField(fieldName);
		return field != null ? field.getStringValue() : "";
	}
}
