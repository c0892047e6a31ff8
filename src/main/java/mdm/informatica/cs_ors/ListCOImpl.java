package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequestImpl;

/**
 * The SDO data object of the ListCO type.
 */
public class ListCOImpl extends CsRequestImpl implements ListCO {

    @Override
    public ListCOParameters getParameters() {
        return (ListCOParameters) getDataObject("parameters");
    }

    @Override
    public void setParameters(ListCOParameters value) {
        set("parameters", value);
    }
}
