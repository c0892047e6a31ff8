/*
 * Plain mutable holder for the arguments of a history-events listing: the entity key, the history
 * period, a composite-object filter, a granularity, a change-type filter and paging settings.
 * Setters store the given references directly and nothing is validated, so every field stays null
 * until set.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.steps.history.provider.ListHistoryEventsProvider;
import com.valmeto.mdm.sdo.co.base.ChangeTypeList;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;
import com.valmeto.mdm.sdo.cs.base.Pager;

public class ListHistoryEventsParams {

    private BusinessEntityKey businessEntityKey;

    private EffectivePeriod historyPeriod;

    private CoFilter coFilter;

    /**
     * The granularity type is nested in ListHistoryEventsProvider, which ties this holder to that
     * provider's definition.
     */
    private ListHistoryEventsProvider.Granularity granularity;

    private ChangeTypeList changeTypeFilter;

    private Pager pager;

    public BusinessEntityKey getBusinessEntityKey() {
        return businessEntityKey;
    }

    public void setBusinessEntityKey(BusinessEntityKey businessEntityKey) {
        this.businessEntityKey = businessEntityKey;
    }

    public EffectivePeriod getHistoryPeriod() {
        return historyPeriod;
    }

    public void setHistoryPeriod(EffectivePeriod historyPeriod) {
        this.historyPeriod = historyPeriod;
    }

    public CoFilter getCoFilter() {
        return coFilter;
    }

    public void setCoFilter(CoFilter coFilter) {
        this.coFilter = coFilter;
    }

    public ListHistoryEventsProvider.Granularity getGranularity() {
        return granularity;
    }

    public void setGranularity(ListHistoryEventsProvider.Granularity granularity) {
        this.granularity = granularity;
    }

    public ChangeTypeList getChangeTypeFilter() {
        return changeTypeFilter;
    }

    public void setChangeTypeFilter(ChangeTypeList changeTypeFilter) {
        this.changeTypeFilter = changeTypeFilter;
    }

    public Pager getPager() {
        return pager;
    }

    public void setPager(Pager pager) {
        this.pager = pager;
    }
}
