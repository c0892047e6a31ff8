/*
 * Turns a task filter into a list of task filters and, when it carries a free-text query, runs
 * that query through Smart Search so tasks are restricted to the matching business entity records.
 * createTaskFilters converts the filter, calls processSearchBeFilter, appends a TASK_RECORD_ROWIDS
 * filter holding the found keys, and defaults the sort order to newest creation date first. The
 * search only covers the business entity names taken from BUSINESS_ENTITY filters already present
 * in the converted list.
 */
package com.valmeto.mdm.cs.steps;

import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.util.AppProperties;
import com.torsanor.util.AppPropertyAcccessor;
import com.valmeto.mdm.bpm2.data.SortCriteria;
import com.valmeto.mdm.bpm2.enumeration.ParameterEnum;
import com.valmeto.mdm.bpm2.enumeration.SortOrderEnum;
import com.valmeto.mdm.bpm2.interfaces.data.ISortCriteria;
import com.valmeto.mdm.bpm2.interfaces.data.ITaskFilter;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.Pager;
import com.valmeto.mdm.sdo.task.base.TaskFilter;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.sss.SmartSearchRequest;
import com.valmeto.mdm.sss.SmartSearchResponse;
import com.valmeto.mdm.sss.searchEngine.SmartSearchSearchEngine;
import com.valmeto.mdm.sss.searchEngine.SmartSearchSearchEngineFactory;
import com.quanotro.common.SipException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ProcessTaskFilter extends AbstractTaskService {

    /**
     * Both the converted filter list and sortCriteria are modified in place, so sortCriteria must
     * be a modifiable list. A query that finds no records throws SIP-55079 instead of returning an
     * empty filter set.
     */
    List<ITaskFilter> createTaskFilters(final StepContext stepContext, List<ISortCriteria> sortCriteria, PagerWrapper pager,TaskFilter taskFilter)
            throws StepException {
        try {
            List<ITaskFilter> taskFilters = convertTaskFilters(taskFilter, stepContext);
            // With a null filter or an empty query, the converted filters are returned as they are
            // and sortCriteria is left untouched.
            if (taskFilter != null && StringUtils.isNotEmpty(taskFilter.getQuery())) {
                List<BusinessEntityKey> keys = processSearchBeFilter(taskFilter.getQuery(), pager, taskFilters, stepContext);
                if(keys.isEmpty())
                {
                    throw new StepException("SIP-55079", null);
                }
                ITaskFilter filter = new com.valmeto.mdm.bpm2.data.TaskFilter();
                filter.setTaskParameterEnum(ParameterEnum.TASK_RECORD_ROWIDS);
                filter.setTaskFilterValue(keys);
                taskFilters.add(filter);
                
                // The default sort is added only on the query path, and only when the caller gave
                // no sort.
                if(sortCriteria.isEmpty()) {
                    sortCriteria.add(new SortCriteria(ParameterEnum.CREATE_DATE, SortOrderEnum.DESC));
                }
            }
            return taskFilters;
        } catch (ReposException e) {
            throw new StepException(e);
        }
    }

    /**
     * Builds the repository's default Pager object when the request has no pager, so callers
     * always get a PagerWrapper.
     */
    private static PagerWrapper getPager(StepContext stepCtx, ListTasksParams params) throws StepException {
        Pager pager = params.getPager();
        if (pager == null) {
            // when no pager is specified when listing tasks, create a default
            // pager
            pager = (Pager) stepCtx.getRepository().getCsBaseTypes().createObject("Pager");
        }
        return new PagerWrapper(pager);
    }

    private List<BusinessEntityKey> processSearchBeFilter(String query, final PagerWrapper pager, List<ITaskFilter> taskFilters, final StepContext stepContext)
            throws StepException {
        // Fails before any search is built when Smart Search is disabled.
        if (!AppPropertyAcccessor.getInstance().isSmartSearchEnabled()) {
            throw new StepException("Smart Search is needed for search of task on BE data");
        }
        try {
            SmartSearchSearchEngine searchEs = SmartSearchSearchEngineFactory.getSearchEngine();
            SmartSearchRequest request = new SmartSearchRequest();
            request.setOrsId(stepContext.getOrsId());
            request.setQuery(query);
            // The page size comes from the cmx.task.search.records.return property, with a default
            // of 1000, not from the caller's pager.
            request.setRecordsToReturn(
                    AppProperties.getInstance().getIntProperty("cmx.task.search.records.return", 1000));
            // first record positions below 2 are sent as 0
            request.setFirstRecord(pager.getFirstRecord() < 2 ? 0 : pager.getFirstRecord());
            // Each BUSINESS_ENTITY filter value is cast to String and split on commas, so a value
            // "A,B" adds both A and B as object names.
            taskFilters.stream().filter(tfilter -> tfilter.getTaskParameterEnum().equals(ParameterEnum.BUSINESS_ENTITY))
                    .map(tf -> (String) tf.getTaskFilterValue())
                    .forEach(record -> request.getCoNames().addAll(Arrays.asList(record.split("\\,"))));

            request.setQueryOperator("OR");
            SmartSearchResponse response = searchEs.search(request);
            List<BusinessEntityKey> keys = new ArrayList<>();
            // Each hit's "url" is split on "|". For "A|12.x" the entity name is A and the key is
            // built from "12", because only the text before the first dot of the second token is
            // kept. Hits without a "|" are skipped.
            response.getDocsPage().stream().forEach(searchData -> {
                String beKey = (String) searchData.get("url");
                String[] keyTokens = beKey.split("\\|");
                if(keyTokens.length > 1 ) {
                    keys.add(StepHelper.createBEKey(stepContext, keyTokens[0], StepHelper.createKey(stepContext, keyTokens[1].split("\\.")[0])));
                }
            });
            return keys;
        } catch (SipException e) {
            // The SipException is rewrapped with its error code and localized message kept.
            throw new StepException(e, e.getErrorCode(), e.getLocalizedMessage());
        }
    }

}
