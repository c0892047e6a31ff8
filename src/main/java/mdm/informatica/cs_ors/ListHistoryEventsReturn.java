package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.HistoryItemPager;

/**
 * The reply to a ListHistoryEvents request: a page of events or event groups.
 */
public interface ListHistoryEventsReturn {

    HistoryItemPager getObject();

    void setObject(HistoryItemPager value);

    ListHistoryEventsReturnParameters getParameters();

    void setParameters(ListHistoryEventsReturnParameters value);
}
