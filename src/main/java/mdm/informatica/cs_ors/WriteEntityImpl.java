/*
 * Implements the write request on the inherited request data object, keeping the parameters and
 * the composite object as two child data objects named parameters and object.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.cs.base.CsRequestImpl;

/**
 * The SDO data object of the WriteEntity type.
 */
public class WriteEntityImpl extends CsRequestImpl implements WriteEntity {

    @Override
    public WriteEntityParameters getParameters() {
        return (WriteEntityParameters) getDataObject("parameters");
    }

    @Override
    public void setParameters(WriteEntityParameters value) {
        set("parameters", value);
    }

    @Override
    public CompositeObjectBase getObject() {
        // The stored object may be any subtype of CompositeObjectBase; the cast fixes only that
        // base type.
        return (CompositeObjectBase) getDataObject("object");
    }

    @Override
    public void setObject(CompositeObjectBase value) {
        set("object", value);
    }
}
