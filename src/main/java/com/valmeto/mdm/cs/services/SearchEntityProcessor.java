/*
 * Runs a search over composite objects and returns one page of matches in a SearchEntityReturn.
 * The request's query, filters, facets, order, pager and related options are copied into
 * SearchCOParams, and the search produces a SmartSearchPager. That pager then goes through
 * enrichment and a transform to the output view, both handed the pager with their return values
 * unused. Projection's returned pager is what gets sent back. The response object comes from the
 * inherited sdoFactory, and no localization step runs on this path.
 */
package com.valmeto.mdm.cs.services;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.EnrichCOPager;
import com.valmeto.mdm.cs.steps.EnrichPagerParams;
import com.valmeto.mdm.cs.steps.ProjectionCOPager;
import com.valmeto.mdm.cs.steps.ProjectionParams;
import com.valmeto.mdm.cs.steps.SearchCO;
import com.valmeto.mdm.cs.steps.SearchCOParams;
import com.valmeto.mdm.cs.steps.TransformPager2OutputView;
import com.valmeto.mdm.sdo.co.base.SmartSearchPager;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.SipException;

import mdm.informatica.cs_ors.SearchEntity;
import mdm.informatica.cs_ors.SearchEntityParameters;
import mdm.informatica.cs_ors.SearchEntityReturn;

public class SearchEntityProcessor extends AbstractProcessor<SearchEntity, SearchEntityReturn, Void> {

    public SearchEntityProcessor(StepContext stepContext) {
        super(stepContext);
    }

    @Override
    public SearchEntityReturn process(SearchEntity request, Void config) throws SipException, StepException {


        SearchEntityParameters inputParams = request.getParameters();
        // Step 1 - Search
        SearchCOParams searchCOParams = createSearchCOParams(inputParams);
        SearchCO searchCO = new SearchCO(stepContext);
        // Every later step works on this pager.
        SmartSearchPager pager = searchCO.search(searchCOParams);
        // Step 2 - enrich
        EnrichPagerParams enrichParams = createEnrichPagerParams(inputParams);
        EnrichCOPager enrichCOPager = new EnrichCOPager(stepContext);
        // Any return value of enrich is discarded, so enrichment affects the response only through
        // the pager passed in.
        enrichCOPager.enrich(pager, enrichParams);
        // Step 3 - transform master sub view nested entities to output view entities
        TransformPager2OutputView pag2view = new TransformPager2OutputView(stepContext);
        pag2view.transform(pager, inputParams.getOutputFilter());
        // Step 4 - projection
        ProjectionParams projectionParams = createProjectionParams(inputParams);
        ProjectionCOPager projector = new ProjectionCOPager(stepContext);
        // Projection's output replaces the pager, so the response carries the projected page.
        pager = projector.project(pager, projectionParams);

        // Return the result
        SearchEntityReturn searchEntityReturn =
                this.sdoFactory.create(SearchEntityReturn.class);
        searchEntityReturn.setObject(pager);
        return searchEntityReturn;
    }

    private ProjectionParams createProjectionParams(SearchEntityParameters inputParams) {
        ProjectionParams projectionParams = new ProjectionParams();
        projectionParams.setCoFilter(inputParams.getCoFilter());
        // view filter is not set, not needed for search composite entity.
        projectionParams.setOutputFilter(inputParams.getOutputFilter());
        projectionParams.setReadSystemFields(inputParams.isReadSystemFields());
        return projectionParams;
    }

    /**
     * Unlike the query path, no effective date is set on these enrichment parameters.
     */
    private EnrichPagerParams createEnrichPagerParams(SearchEntityParameters inputParams) {
        EnrichPagerParams enrichParams = new EnrichPagerParams();
        enrichParams.setCoFilter(inputParams.getCoFilter());
        enrichParams.setOutputFilter(inputParams.getOutputFilter());
        enrichParams.setReadSystemFields(inputParams.isReadSystemFields());
        enrichParams.setDefaultPageSize(inputParams.getDefaultPageSize());
        return enrichParams;
    }

    /**
     * The default page size is copied only when present, since calling intValue on a null Integer
     * would throw NullPointerException; when absent, SearchCOParams keeps whatever value it
     * already holds.
     */
    private SearchCOParams createSearchCOParams(SearchEntityParameters inputParams) {
        SearchCOParams searchCOParams = new SearchCOParams();
        searchCOParams.setCoFilter(inputParams.getCoFilter());
        searchCOParams.setFacetField(inputParams.getFacets());
        searchCOParams.setFieldedQuery(inputParams.getFieldedQuery());
        searchCOParams.setFilter(inputParams.getFilters());
        if (inputParams.getDefaultPageSize() != null) {
            searchCOParams.setDefaultPageSize(inputParams.getDefaultPageSize().intValue());
        }
        searchCOParams.setOrder(inputParams.getOrder());
        searchCOParams.setPager(inputParams.getPager());
        searchCOParams.setQuery(inputParams.getQuery());
        searchCOParams.setQueryOperator(inputParams.getQueryOperator());
        searchCOParams.setReadSystemFields(inputParams.isReadSystemFields());
        return searchCOParams;
    }
}
