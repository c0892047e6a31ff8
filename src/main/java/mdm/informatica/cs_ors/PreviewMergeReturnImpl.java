/*
 * Typed access to a PreviewMerge reply: the merged entity under the SDO property "object".
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the PreviewMergeReturn type.
 */
public class PreviewMergeReturnImpl extends SDODataObject implements PreviewMergeReturn {

    @Override
    public CompositeObjectBase getObject() {
        // Null while unset; any CompositeObjectBase subtype passes the cast.
        return (CompositeObjectBase) getDataObject("object");
    }

    @Override
    public void setObject(CompositeObjectBase value) {
        set("object", value);
    }
}
