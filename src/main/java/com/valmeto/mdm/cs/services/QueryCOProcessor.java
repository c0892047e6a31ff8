/*
 * Runs a composite object query and returns one page of results in a QueryCOReturn. The request
 * parameters are copied into three separate parameter objects, one each for the query, enrichment
 * and projection steps, which run in that fixed order on one SmartSearchPager. Enrichment and the
 * output-view transform are handed the pager and their return values are not kept, while
 * projection's returned pager replaces it. Localization runs last, on the projected pager.
 */
package com.valmeto.mdm.cs.services;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.EnrichCOPager;
import com.valmeto.mdm.cs.steps.EnrichPagerParams;
import com.valmeto.mdm.cs.steps.ProjectionCOPager;
import com.valmeto.mdm.cs.steps.ProjectionParams;
import com.valmeto.mdm.cs.steps.QueryCOParams;
import com.valmeto.mdm.cs.steps.TransformPager2OutputView;
import com.valmeto.mdm.cs.steps.localization.LocalizationCOHelper;
import com.valmeto.mdm.sdo.co.base.SmartSearchPager;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.SipException;
import com.quanotro.common.xml.sdo.SDOFactory;

import commonj.sdo.DataObject;

import mdm.informatica.cs_ors.QueryCO;
import mdm.informatica.cs_ors.QueryCOParameters;
import mdm.informatica.cs_ors.QueryCOReturn;

public class QueryCOProcessor extends AbstractProcessor<QueryCO, QueryCOReturn, Void> {

    public QueryCOProcessor(StepContext stepContext) {
        super(stepContext);
    }

    @Override
    public QueryCOReturn process(QueryCO request, Void config) throws SipException, StepException {


        QueryCOParameters inputParams = request.getParameters();
        // Step 1 - query
        QueryCOParams coParams = createQueryCOParams(inputParams);
        com.valmeto.mdm.cs.steps.QueryCO queryCO = new com.valmeto.mdm.cs.steps.QueryCO(stepContext);
        // This pager is the single object that every later step reads or replaces.
        SmartSearchPager pager = queryCO.query(coParams);
        // Step 2 - enrich
        EnrichPagerParams enrichParams = createEnrichPagerParams(inputParams);
        EnrichCOPager enrichCOPager = new EnrichCOPager(stepContext);
        // Any return value of enrich is discarded and the same pager goes on to the next step, so
        // enrichment has effect only through the object passed in.
        enrichCOPager.enrich(pager, enrichParams);
        // Step 3 - transform master sub view nested entities to output view entities
        TransformPager2OutputView pag2view = new TransformPager2OutputView(stepContext);
        pag2view.transform(pager, inputParams.getOutputFilter());
        // Step 4 - projection
        ProjectionParams projectionParams = createProjectionParams(inputParams);
        ProjectionCOPager projector = new ProjectionCOPager(stepContext);
        // Unlike the two steps before it, projection's returned pager replaces the local
        // reference, so localization and the response both use the projected one.
        pager = projector.project(pager, projectionParams);
        // Step 5 - localize
        LocalizationCOHelper.localize((DataObject) pager, stepContext);
        // Return the result
        SDOFactory sdoFactory = new SDOFactory(stepContext.getHelperContext());
        QueryCOReturn qco =
                sdoFactory.create(QueryCOReturn.class);
        qco.setObject(pager);
        return qco;
    }

    private ProjectionParams createProjectionParams(QueryCOParameters inputParams) {
        ProjectionParams projectionParams = new ProjectionParams();
        projectionParams.setCoFilter(inputParams.getCoFilter());
        // view filter is not set, not needed for query composite entity.
        projectionParams.setOutputFilter(inputParams.getOutputFilter());
        projectionParams.setReadSystemFields(inputParams.isReadSystemFields());
        return projectionParams;
    }

    /**
     * The same request CoFilter is given to the query, enrichment and projection parameters, so
     * all three steps work against one composite object definition.
     */
    private EnrichPagerParams createEnrichPagerParams(QueryCOParameters inputParams) {
        EnrichPagerParams enrichParams = new EnrichPagerParams();
        enrichParams.setCoFilter(inputParams.getCoFilter());
        enrichParams.setOutputFilter(inputParams.getOutputFilter());
        enrichParams.setReadSystemFields(inputParams.isReadSystemFields());
        enrichParams.setEffectiveDate(inputParams.getEffectiveDate());
        enrichParams.setDefaultPageSize(inputParams.getDefaultPageSize());
        return enrichParams;
    }

    /**
     * Only the query step takes the case-insensitive flag; the effective date goes to both query
     * and enrichment.
     */
    private QueryCOParams createQueryCOParams(QueryCOParameters inputParams) {
        QueryCOParams queryCOParams = new QueryCOParams();
        queryCOParams.setCoFilter(inputParams.getCoFilter());
        queryCOParams.setEffectiveDate(inputParams.getEffectiveDate());
        queryCOParams.setCaseInsensitive(inputParams.isCaseInsensitive());
        queryCOParams.setReadSystemFields(inputParams.isReadSystemFields());
        return queryCOParams;
    }

}
