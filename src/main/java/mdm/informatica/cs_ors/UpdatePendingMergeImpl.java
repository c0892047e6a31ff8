/*
 * Backs the UpdatePendingMerge request with the inherited request data object and keeps its
 * parameters as one child data object under the name parameters.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequestImpl;

/**
 * The SDO data object of the UpdatePendingMerge type.
 */
public class UpdatePendingMergeImpl extends CsRequestImpl implements UpdatePendingMerge {

    @Override
    public UpdatePendingMergeParameters getParameters() {
        return (UpdatePendingMergeParameters) getDataObject("parameters");
    }

    @Override
    public void setParameters(UpdatePendingMergeParameters value) {
        set("parameters", value);
    }
}
