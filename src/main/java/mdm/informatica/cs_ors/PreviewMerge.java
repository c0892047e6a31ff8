package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequest;

/**
 * The request for a business entity, or a view of one, as it would be with other records merged into it.
 */
public interface PreviewMerge extends CsRequest {

    PreviewMergeParameters getParameters();

    void setParameters(PreviewMergeParameters value);
}
