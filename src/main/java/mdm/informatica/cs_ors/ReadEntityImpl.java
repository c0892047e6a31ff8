/*
 * Request data object for ReadEntity: CsRequestImpl supplies the shared request part, and this
 * class adds the "parameters" child.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequestImpl;

/**
 * The SDO data object of the ReadEntity type.
 */
public class ReadEntityImpl extends CsRequestImpl implements ReadEntity {

    @Override
    public ReadEntityParameters getParameters() {
        // Null while "parameters" is unset.
        return (ReadEntityParameters) getDataObject("parameters");
    }

    @Override
    public void setParameters(ReadEntityParameters value) {
        set("parameters", value);
    }
}
