/*
 * Carries the entity as the event left it, as a HistoryEntity, and the parameters that name its
 * view.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.HistoryEntity;

/**
 * The reply to a GetEventDetails request.
 */
public interface GetEventDetailsReturn {

    HistoryEntity getObject();

    void setObject(HistoryEntity value);

    GetEventDetailsReturnParameters getParameters();

    void setParameters(GetEventDetailsReturnParameters value);
}
