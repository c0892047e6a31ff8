/*
 * Typed access to the single "view" string of a ListHistoryEvents reply's parameters.
 */
package mdm.informatica.cs_ors;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the ListHistoryEventsReturnParameters type.
 */
public class ListHistoryEventsReturnParametersImpl extends SDODataObject implements ListHistoryEventsReturnParameters {

    @Override
    public String getView() {
        // getString yields null, not an empty string, for an unset view.
        return getString("view");
    }

    @Override
    public void setView(String value) {
        set("view", value);
    }
}
