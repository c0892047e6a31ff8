package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequest;

/**
 * The request for the entities related to a business entity.
 */
public interface GetRelated extends CsRequest {

    GetRelatedParameters getParameters();

    void setParameters(GetRelatedParameters value);
}
