/*
 * Keeps the CO filter and the system-fields flag of a ListCO request in the SDO properties
 * "coFilter" and "readSystemFields".
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CoFilter;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the ListCOParameters type.
 */
public class ListCOParametersImpl extends SDODataObject implements ListCOParameters {

    @Override
    public CoFilter getCoFilter() {
        return (CoFilter) getDataObject("coFilter");
    }

    @Override
    public void setCoFilter(CoFilter value) {
        set("coFilter", value);
    }

    @Override
    public boolean isReadSystemFields() {
        // Comes back as a primitive through getBoolean, so a flag that was never set reads as
        // false.
        return getBoolean("readSystemFields");
    }

    @Override
    public void setReadSystemFields(boolean value) {
        set("readSystemFields", value);
    }
}
