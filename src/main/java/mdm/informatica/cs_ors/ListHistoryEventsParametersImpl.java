/*
 * Backs ListHistoryEventsParameters with one SDO property per accessor. Each getter reads the
 * property by name and each setter writes it, so a getter and its setter must use the same string.
 * Object-valued getters cast the stored child data object to the interface type.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.ChangeTypeList;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;
import com.valmeto.mdm.sdo.cs.base.Pager;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the ListHistoryEventsParameters type.
 */
public class ListHistoryEventsParametersImpl extends SDODataObject implements ListHistoryEventsParameters {

    @Override
    public BusinessEntityKey getBusinessEntityKey() {
        // Null while unset; a value of another type under this name makes the cast throw
        // ClassCastException.
        return (BusinessEntityKey) getDataObject("businessEntityKey");
    }

    @Override
    public void setBusinessEntityKey(BusinessEntityKey value) {
        set("businessEntityKey", value);
    }

    @Override
    public EffectivePeriod getHistoryPeriod() {
        // Null when no history period has been set, like every object getter here.
        return (EffectivePeriod) getDataObject("historyPeriod");
    }

    @Override
    public void setHistoryPeriod(EffectivePeriod value) {
        set("historyPeriod", value);
    }

    @Override
    public CoFilter getCoFilter() {
        return (CoFilter) getDataObject("coFilter");
    }

    @Override
    public void setCoFilter(CoFilter value) {
        set("coFilter", value);
    }

    @Override
    public String getGranularity() {
        // getString returns null for an unset granularity, not an empty string.
        return getString("granularity");
    }

    /**
     * Stores the string as given, null included; no check against allowed values happens here.
     */
    @Override
    public void setGranularity(String value) {
        set("granularity", value);
    }

    @Override
    public ChangeTypeList getChangeTypeFilter() {
        // Null when no change-type filter has been set; the cast requires a ChangeTypeList.
        return (ChangeTypeList) getDataObject("changeTypeFilter");
    }

    @Override
    public void setChangeTypeFilter(ChangeTypeList value) {
        set("changeTypeFilter", value);
    }

    @Override
    public Pager getPager() {
        // Null when no pager has been set.
        return (Pager) getDataObject("pager");
    }

    @Override
    public void setPager(Pager value) {
        set("pager", value);
    }
}
