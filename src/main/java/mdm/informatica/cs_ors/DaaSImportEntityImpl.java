/*
 * Keeps the request's parameters and object in the SDO properties "parameters" and "object", on
 * top of what CsRequestImpl holds.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.cs.base.CsRequestImpl;

/**
 * The SDO data object of the DaaSImportEntity type.
 */
public class DaaSImportEntityImpl extends CsRequestImpl implements DaaSImportEntity {

    @Override
    public DaaSImportEntityParameters getParameters() {
        // Gives null when no parameters were set; the cast needs a stored object that implements
        // DaaSImportEntityParameters, as DaaSImportEntityParametersImpl does.
        return (DaaSImportEntityParameters) getDataObject("parameters");
    }

    @Override
    public void setParameters(DaaSImportEntityParameters value) {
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
