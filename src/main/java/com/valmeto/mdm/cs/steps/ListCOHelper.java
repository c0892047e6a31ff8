package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.HubObject;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.quanotro.sif.message.mrm.SearchQueryRequest;
import com.quanotro.sif.message.mrm.SearchRequestBase;

import java.util.ArrayList;

/**
 * Reads a page of the records of a CO element for a list, through a SIF search query on its hub
 * object: the pager's page size and total flag, the filter node's record states on a
 * state-enabled hub object.
 */
class ListCOHelper extends AbstractListCOHelper<ListCOParams> {

    ListCOHelper(StepContext stepContext) {
        super(stepContext);
    }

    @Override
    SearchRequestBase createSearchQueryRequest(ListCOParams readParams, Simple simple, CoFilterNode node,
            PagerWrapper pager) {
        HubObject hubObject = simple.getHubObject();
        SearchQueryRequest request = new SearchQueryRequest();
        request.setRecordsToReturn(pager.getRecordsToReturn());
        request.setReturnTotal(pager.isReturnTotal());
        if (hubObject.isStateEnabled()) {
            request.setRecordStates(new ArrayList<>(RecordProvider.getHubStates(node)));
        }
        if (hubObject.isVersionEnabled()) {
            request.setEffectiveDate(readParams.getEffectiveDate());
        }
        return request;
    }
}
