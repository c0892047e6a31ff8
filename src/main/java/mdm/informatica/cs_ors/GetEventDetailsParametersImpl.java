/*
 * Stores the three parameters in the SDO properties "businessEntityKey", "eventId" and "coFilter".
 * Both object getters cast what getDataObject returns, and the id is read through getString.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilter;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the GetEventDetailsParameters type.
 */
public class GetEventDetailsParametersImpl extends SDODataObject implements GetEventDetailsParameters {

    @Override
    public BusinessEntityKey getBusinessEntityKey() {
        // Gives null when no key was set; if the stored object is no BusinessEntityKey, the cast
        // throws ClassCastException.
        return (BusinessEntityKey) getDataObject("businessEntityKey");
    }

    @Override
    public void setBusinessEntityKey(BusinessEntityKey value) {
        set("businessEntityKey", value);
    }

    @Override
    public String getEventId() {
        return getString("eventId");
    }

    @Override
    public void setEventId(String value) {
        set("eventId", value);
    }

    @Override
    public CoFilter getCoFilter() {
        return (CoFilter) getDataObject("coFilter");
    }

    @Override
    public void setCoFilter(CoFilter value) {
        set("coFilter", value);
    }
}
