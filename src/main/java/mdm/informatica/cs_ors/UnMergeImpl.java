/*
 * Request data object for UnMerge: CsRequestImpl supplies the shared request part, and this class
 * adds the "parameters" child.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequestImpl;

/**
 * The SDO data object of the UnMerge type.
 */
public class UnMergeImpl extends CsRequestImpl implements UnMerge {

    @Override
    public UnMergeParameters getParameters() {
        // Null while "parameters" is unset.
        return (UnMergeParameters) getDataObject("parameters");
    }

    @Override
    public void setParameters(UnMergeParameters value) {
        set("parameters", value);
    }
}
