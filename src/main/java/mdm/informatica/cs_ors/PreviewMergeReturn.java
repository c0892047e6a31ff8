package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;

/**
 * The reply to a PreviewMerge request: the entity as it would be once merged.
 */
public interface PreviewMergeReturn {

    CompositeObjectBase getObject();

    void setObject(CompositeObjectBase value);
}
