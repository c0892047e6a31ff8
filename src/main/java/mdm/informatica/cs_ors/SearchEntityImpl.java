/*
 * Request data object for SearchEntity: CsRequestImpl supplies the shared request part, and this
 * class adds the "parameters" child.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequestImpl;

/**
 * The SDO data object of the SearchEntity type.
 */
public class SearchEntityImpl extends CsRequestImpl implements SearchEntity {

    @Override
    public SearchEntityParameters getParameters() {
        // Null while "parameters" is unset.
        return (SearchEntityParameters) getDataObject("parameters");
    }

    @Override
    public void setParameters(SearchEntityParameters value) {
        set("parameters", value);
    }
}
