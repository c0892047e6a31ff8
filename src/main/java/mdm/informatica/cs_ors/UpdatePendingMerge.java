package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequest;

/**
 * The request that changes the records and overrides of an interaction's pending merge.
 */
public interface UpdatePendingMerge extends CsRequest {

    UpdatePendingMergeParameters getParameters();

    void setParameters(UpdatePendingMergeParameters value);
}
