/*
 * Holds a pending-merge reply in one SDO data object, with the composite object under object and
 * the reply parameters under parameters, each cast back to its interface when read.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the UpdatePendingMergeReturn type.
 */
public class UpdatePendingMergeReturnImpl extends SDODataObject implements UpdatePendingMergeReturn {

    @Override
    public CompositeObjectBase getObject() {
        return (CompositeObjectBase) getDataObject("object");
    }

    @Override
    public void setObject(CompositeObjectBase value) {
        set("object", value);
    }

    @Override
    public UpdatePendingMergeReturnParameters getParameters() {
        // Gives null while no parameters child has been set.
        return (UpdatePendingMergeReturnParameters) getDataObject("parameters");
    }

    @Override
    public void setParameters(UpdatePendingMergeReturnParameters value) {
        set("parameters", value);
    }
}
