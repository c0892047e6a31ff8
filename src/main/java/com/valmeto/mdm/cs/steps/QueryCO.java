package com.valmeto.mdm.cs.steps;

import com.quanotro.mrm.repository.beans.schema.CoXsdGenerator;
import com.valmeto.mdm.cs.server.invoker.CoRoot;
import com.valmeto.mdm.cs.server.invoker.Element;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.co.base.BaseObject;
import com.valmeto.mdm.sdo.co.base.SmartSearchPager;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.spi.cs.StepException;

import commonj.sdo.DataObject;

import java.util.List;

/**
 * Reads the page of the records of a CO root that meet the filter of the CO filter's root node,
 * as the list step reads them, into the search pager of the root: each item is the business
 * entity holding the record's root node.
 */
public class QueryCO extends AbstractListCO<SmartSearchPager, DataObject> {

    private final StepContext stepContext;

    public QueryCO(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * @throws StepException SIP-50103 when the filter names no CO root
     */
    public SmartSearchPager query(QueryCOParams queryCOParams) throws StepException {
        CoFilter coFilter = queryCOParams.getCoFilter();
        ListCO.GetFilter getFilter = new ListCO.GetFilter(stepContext.getRepository().getHelperContext().getCopyHelper(),
                coFilter.getObject());
        Element element = stepContext.getRepository().getCoElement(getFilter.getPath());
        if (!(element instanceof CoRoot)) {
            throw new StepException("SIP-50103", new Object[] {getFilter.getPath()});
        }
        Page<RecordStorage> page = new ListCOHelper(stepContext).readMany(queryCOParams, (Simple) element,
                getFilter.getSearchCriteriaNode());
        return processRecords(stepContext, (Simple) element, page);
    }

    @Override
    @SuppressWarnings("unchecked")
    SmartSearchPager createPagerObject(StepContext stepCtx, Element element, List<DataObject> items) {
        DataObject pager = stepCtx.getRepository().getCoOrsTypes()
                .createObject(element.getFullName() + CoXsdGenerator.SMART_SEARCH_PAGER_SUFFIX);
        pager.getList("item").addAll(items);
        return (SmartSearchPager) pager;
    }

    @Override
    protected DataObject createPagerItem(StepContext stepCtx, Simple simple, IRecordStorage recordStorage,
            BaseObject baseObject) {
        String entity = simple.getFullName();
        DataObject item = (DataObject) stepCtx.getRepository().getCoOrsTypes().create(entity);
        item.set(entity, baseObject);
        return item;
    }
}
