/*
 * Keeps the object before and after the change in the SDO properties "before" and "after", and
 * reads each back through getDataObject.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBaseImpl;

/**
 * The SDO data object of the DaaSChangeEntity type.
 */
public class DaaSChangeEntityImpl extends CompositeObjectBaseImpl implements DaaSChangeEntity {

    @Override
    public CompositeObjectBase getBefore() {
        // Gives null when "before" is unset; if the stored object is no CompositeObjectBase, the
        // cast throws ClassCastException.
        return (CompositeObjectBase) getDataObject("before");
    }

    @Override
    public void setBefore(CompositeObjectBase value) {
        set("before", value);
    }

    @Override
    public CompositeObjectBase getAfter() {
        return (CompositeObjectBase) getDataObject("after");
    }

    @Override
    public void setAfter(CompositeObjectBase value) {
        set("after", value);
    }
}
