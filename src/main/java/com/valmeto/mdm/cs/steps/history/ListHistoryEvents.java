/*
 * Lists history events for one business entity. The public listEvents unpacks the parameters and
 * creates a default pager when none is given. It then configures a provider from the factory with
 * the entity key, the resolved change types, the period and the pager. With no granularity the
 * provider returns individual events; otherwise it returns events grouped at that granularity.
 * Data-access and repository failures are logged and rethrown as StepException. setFactory
 * replaces the provider source used by later calls.
 */
package com.valmeto.mdm.cs.steps.history;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.valmeto.mdm.cs.server.invoker.CoRoot;
import com.valmeto.mdm.cs.server.invoker.Repository;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.ListHistoryEventsParams;
import com.valmeto.mdm.cs.steps.PagerWrapper;
import com.valmeto.mdm.cs.steps.event.ChangeType;
import com.valmeto.mdm.cs.steps.history.provider.ListHistoryEventsProvider;
import com.valmeto.mdm.sdo.co.base.ChangeTypeList;
import com.valmeto.mdm.sdo.co.base.HistoryItemPager;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;
import com.valmeto.mdm.sdo.cs.base.Pager;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.util.CollectionUtil;
import com.quanotro.common.util.Mapper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import org.apache.log4j.Logger;

public class ListHistoryEvents {
  /**
   * A single "MERGE" entry in the change-type filter expands into these four merge and unmerge
   * types.
   */
  private static final EnumSet<ChangeType> MERGE_EVENTS = EnumSet.of(ChangeType.MERGE_AS_SOURCE,
      ChangeType.MERGE_AS_TARGET, ChangeType.UNMERGE_AS_SOURCE, ChangeType.UNMERGE_AS_TARGET);
  private static final Logger LOG = Logger.getLogger(ListHistoryEvents.class);
  /**
   * Each filter entry is converted through toString and Enum.valueOf, so a name that matches no
   * ChangeType constant throws IllegalArgumentException.
   */
  private static final Mapper<Object, ChangeType> CHANGE_TYPE_MAPPER = new Mapper<Object, ChangeType>() {
    @Override
    public ChangeType map(Object key) {
      return ChangeType.valueOf(key.toString());
    }
  };
  private ListHistoryEventsProvider.ProviderFactory factory = new ListHistoryEventsProvider.ProviderFactory();
  private StepContext stepContext;

  /**
   * A replacement factory affects only calls to listEvents made after it is set.
   */
  public void setFactory(ListHistoryEventsProvider.ProviderFactory pf) {
    factory = pf;
  }

  public ListHistoryEvents(StepContext stepContext) {
    this.stepContext = stepContext;
  }

  public HistoryItemPager listEvents(ListHistoryEventsParams listHistoryEventsParams) throws StepException {
    return listEvents(
        stepContext,
        listHistoryEventsParams.getBusinessEntityKey(),
        listHistoryEventsParams.getHistoryPeriod(),
        listHistoryEventsParams.getCoFilter(),
        listHistoryEventsParams.getGranularity(),
        listHistoryEventsParams.getChangeTypeFilter(),
        new PagerWrapper(Optional.ofNullable(listHistoryEventsParams.getPager()).orElseGet(() -> {
          // The default Pager comes from the CS base types, so the wrapper always receives a pager
          // object.
          return stepContext.getRepository().getCsBaseTypes().create(Pager.class);
        }))
    );
  }


  private HistoryItemPager listEvents(StepContext stepContext,
                                      BusinessEntityKey beKey,
                                      EffectivePeriod historyPeriod,
                                      CoFilter coFilter,
                                      ListHistoryEventsProvider.Granularity granularity,
                                      ChangeTypeList changeTypeFilter,
                                      PagerWrapper pagerWrapper) throws StepException {
    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format("Invoked with beKey %s historyPeriod %s, coFilter %s," +
              " granularity %s, changeTypeFilter %s, pager %s",
          beKey, historyPeriod, coFilter, granularity, changeTypeFilter, pagerWrapper));
      LOG.debug("Records to return " + pagerWrapper.getRecordsToReturn());
      LOG.debug("First record " + pagerWrapper.getFirstRecord());
    }
    Repository repository = stepContext.getRepository();
    // The root is looked up by the key's name and cast to CoRoot. coFilter is dereferenced without
    // a null check, so the parameters must carry one.
    CoRoot coRoot = (CoRoot) repository.getCoElement(beKey.getName());
    CoFilterNode rootFilterNode = coFilter.getObject();
    try {
      ListHistoryEventsProvider provider = factory.create(stepContext.getOrsId(), stepContext);
      provider.setBeKey(beKey);
      provider.setChangeTypes(getChangeTypes(changeTypeFilter));
      provider.setHistoryPeriod(historyPeriod);
      provider.setPager(pagerWrapper);
      // A null granularity selects ungrouped events. Any other value asks the provider for grouped
      // events.
      if (granularity == null) {
        return provider.getHistoryEvents(coRoot, rootFilterNode);
      }
      return provider.getEventGroups(coRoot, rootFilterNode, granularity);
    } catch (DataAccessException | ReposException e) {
      LOG.error(e.getMessage(), e);
      throw new StepException(e);
    }

  }

  private EnumSet<ChangeType> getChangeTypes(final ChangeTypeList changeTypeFilter) {
    // A missing or empty filter falls back to BO changes only.
    if (changeTypeFilter == null || CollectionUtil.safeEmpty(changeTypeFilter.getChangeType())) {
      return EnumSet.of(ChangeType.BO);
    }
    final List<Object> changeType = new ArrayList<>(changeTypeFilter.getChangeType());
    // The list is copied so the caller's filter is not altered when "MERGE" is removed. For
    // example, ["MERGE", "BO"] gives the four merge types plus BO, while ["BO"] gives BO alone.
    EnumSet<ChangeType> result = changeType.remove("MERGE")
        ? EnumSet.copyOf(MERGE_EVENTS) : EnumSet.noneOf(ChangeType.class);
    // The remaining names are mapped and added; duplicates collapse because the result is an
    // EnumSet.
    result.addAll(CollectionUtil.map(changeType, CHANGE_TYPE_MAPPER));
    return result;
  }
}
