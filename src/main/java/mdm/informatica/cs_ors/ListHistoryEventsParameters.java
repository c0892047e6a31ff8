/*
 * Contract for ListHistoryEvents parameters: the entity key, history period, CO filter,
 * granularity, change-type filter and pager, each with a getter and a setter.
 * ListHistoryEventsParametersImpl backs every pair with an SDO property of the same name.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.ChangeTypeList;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;
import com.valmeto.mdm.sdo.cs.base.Pager;

/**
 * The parameters of a ListHistoryEvents request.
 */
public interface ListHistoryEventsParameters {

    BusinessEntityKey getBusinessEntityKey();

    void setBusinessEntityKey(BusinessEntityKey value);

    EffectivePeriod getHistoryPeriod();

    void setHistoryPeriod(EffectivePeriod value);

    CoFilter getCoFilter();

    void setCoFilter(CoFilter value);

    /**
     * Granularity is plain text, and the shown implementation does not check it against any set of
     * values.
     */
    String getGranularity();

    void setGranularity(String value);

    ChangeTypeList getChangeTypeFilter();

    void setChangeTypeFilter(ChangeTypeList value);

    Pager getPager();

    void setPager(Pager value);
}
