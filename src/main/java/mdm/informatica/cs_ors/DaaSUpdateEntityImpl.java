/*
 * Keeps the request's parameters and object in the SDO properties "parameters" and "object", on
 * top of what CsRequestImpl holds.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.cs.base.CsRequestImpl;

/**
 * The SDO data object of the DaaSUpdateEntity type.
 */
public class DaaSUpdateEntityImpl extends CsRequestImpl implements DaaSUpdateEntity {

    @Override
    public DaaSUpdateEntityParameters getParameters() {
        // Gives null when no parameters were set; the cast needs a stored object that implements
        // DaaSUpdateEntityParameters, as DaaSUpdateEntityParametersImpl does.
        return (DaaSUpdateEntityParameters) getDataObject("parameters");
    }

    @Override
    public void setParameters(DaaSUpdateEntityParameters value) {
        set("parameters", value);
    }

    @Override
    public CompositeObjectBase getObject() {
        return (CompositeObjectBase) getDataObject("object");
    }

    @Override
    public void setObject(CompositeObjectBase value) {
        set("object", value);
    }
}
