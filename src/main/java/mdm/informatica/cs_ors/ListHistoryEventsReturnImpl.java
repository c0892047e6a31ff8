/*
 * Typed access to a ListHistoryEvents reply, which has two parts: the history item page under
 * "object" and the reply parameters under "parameters". Both are child data objects, read and
 * replaced by name.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.HistoryItemPager;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the ListHistoryEventsReturn type.
 */
public class ListHistoryEventsReturnImpl extends SDODataObject implements ListHistoryEventsReturn {

    @Override
    public HistoryItemPager getObject() {
        // Null while unset; the cast requires a HistoryItemPager.
        return (HistoryItemPager) getDataObject("object");
    }

    @Override
    public void setObject(HistoryItemPager value) {
        set("object", value);
    }

    @Override
    public ListHistoryEventsReturnParameters getParameters() {
        // Null when the reply carries no parameters object.
        return (ListHistoryEventsReturnParameters) getDataObject("parameters");
    }

    @Override
    public void setParameters(ListHistoryEventsReturnParameters value) {
        set("parameters", value);
    }
}
