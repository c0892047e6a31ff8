package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequest;

/**
 * The request for a history event of a business entity, or of a view of one, with the entity as the event left it.
 */
public interface GetEventDetails extends CsRequest {

    GetEventDetailsParameters getParameters();

    void setParameters(GetEventDetailsParameters value);
}
