/*
 * Request data object for MatchCO: CsRequestImpl supplies the shared request part, and this class
 * adds the "parameters" child.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequestImpl;

/**
 * The SDO data object of the MatchCO type.
 */
public class MatchCOImpl extends CsRequestImpl implements MatchCO {

    @Override
    public MatchCOParameters getParameters() {
        // Null while "parameters" is unset.
        return (MatchCOParameters) getDataObject("parameters");
    }

    @Override
    public void setParameters(MatchCOParameters value) {
        set("parameters", value);
    }
}
