/*
 * Request data object for QueryCO: CsRequestImpl supplies the shared request part, and this class
 * adds the "parameters" child.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequestImpl;

/**
 * The SDO data object of the QueryCO type.
 */
public class QueryCOImpl extends CsRequestImpl implements QueryCO {

    @Override
    public QueryCOParameters getParameters() {
        // Null while "parameters" is unset.
        return (QueryCOParameters) getDataObject("parameters");
    }

    @Override
    public void setParameters(QueryCOParameters value) {
        set("parameters", value);
    }
}
