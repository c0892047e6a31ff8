/*
 * Request data object for listing history events: CsRequestImpl supplies the shared request part,
 * and this class adds the "parameters" child, read and replaced by name.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequestImpl;

/**
 * The SDO data object of the ListHistoryEvents type.
 */
public class ListHistoryEventsImpl extends CsRequestImpl implements ListHistoryEvents {

    @Override
    public ListHistoryEventsParameters getParameters() {
        // Null while "parameters" is unset; the cast requires a ListHistoryEventsParameters.
        return (ListHistoryEventsParameters) getDataObject("parameters");
    }

    @Override
    public void setParameters(ListHistoryEventsParameters value) {
        set("parameters", value);
    }
}
