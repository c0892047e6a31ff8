package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequest;

/**
 * The request for the metadata of a business entity.
 */
public interface GetMetadata extends CsRequest {

    GetMetadataParameters getParameters();

    void setParameters(GetMetadataParameters value);
}
