package com.valmeto.mdm.cs.steps;

import com.quanotro.mrm.repository.beans.schema.LookupInfo;
import com.quanotro.mrm.repository.beans.schema.LookupInfoFactory;
import com.valmeto.mdm.cs.server.invoker.Element;
import com.valmeto.mdm.cs.server.invoker.ReferenceImpl;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.localization.BeLocalizationProcessor;
import com.valmeto.mdm.sdo.co.base.BaseObject;
import com.valmeto.mdm.sdo.co.base.Pager;
import com.valmeto.mdm.spi.cs.StepException;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a page of records of a CO element into a pager: each record becomes a base object of the
 * element's type, wrapped into a pager item by the subclass, and the pager gets the page's first
 * record, size, total count and search token. The records of a reference are values of the object
 * it names, their label fields localized from its DB bundle.
 *
 * @param <P> the pager type
 * @param <I> the item type
 */
public abstract class AbstractListCO<P extends Pager, I> {

    protected P processRecords(StepContext stepContext, Simple simple, Page<RecordStorage> page)
            throws StepException {
        ReadCOHelper readCOHelper = new ReadCOHelper();
        List<I> items = new ArrayList<>();
        List<DataObject> baseObjects = new ArrayList<>();
        for (RecordStorage recordStorage : page.getRecords()) {
            BaseObject baseObject = (BaseObject) stepContext.getRepository().getCoOrsTypes()
                    .createObject(simple.getXmlType().getLocalPart());
            readCOHelper.setFields(stepContext, true, simple, recordStorage, (DataObject) baseObject);
            baseObjects.add((DataObject) baseObject);
            items.add(createPagerItem(stepContext, simple, recordStorage, baseObject));
        }
        if (simple instanceof ReferenceImpl) {
            LookupInfo lookupInfo = new LookupInfoFactory(stepContext.getMrmRepository())
                    .buildLookupInfo(((ReferenceImpl) simple).getCoReference());
            new BeLocalizationProcessor(stepContext).process(baseObjects, lookupInfo.getIdField(),
                    lookupInfo.getLabelField());
        }
        P pager = createPagerObject(stepContext, simple, items);
        pager.setFirstRecord(page.getFirstRecord());
        pager.setPageSize(page.getPageSize());
        Integer totalCount = page.getTotalCount();
        if (totalCount != null) {
            pager.setRecordCount(totalCount);
        }
        pager.setSearchToken(page.getSearchToken());
        return pager;
    }

    abstract P createPagerObject(StepContext stepContext, Element element, List<I> items);

    protected abstract I createPagerItem(StepContext stepContext, Simple simple, IRecordStorage recordStorage,
            BaseObject baseObject);
}
