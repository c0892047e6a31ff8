package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;

/**
 * The reply to an UpdatePendingMerge request: the entity as it would be once merged.
 */
public interface UpdatePendingMergeReturn {

    CompositeObjectBase getObject();

    void setObject(CompositeObjectBase value);

    UpdatePendingMergeReturnParameters getParameters();

    void setParameters(UpdatePendingMergeReturnParameters value);
}
