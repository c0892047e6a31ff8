/*
 * Request data object for PreviewMerge: CsRequestImpl supplies the shared request part, and this
 * class adds the "parameters" child.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequestImpl;

/**
 * The SDO data object of the PreviewMerge type.
 */
public class PreviewMergeImpl extends CsRequestImpl implements PreviewMerge {

    @Override
    public PreviewMergeParameters getParameters() {
        // Null while "parameters" is unset.
        return (PreviewMergeParameters) getDataObject("parameters");
    }

    @Override
    public void setParameters(PreviewMergeParameters value) {
        set("parameters", value);
    }
}
