/*
 * Holds a write reply in one SDO data object, with the written composite object under object and
 * the returned ids under parameters, each cast back to its interface when read.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the WriteEntityReturn type.
 */
public class WriteEntityReturnImpl extends SDODataObject implements WriteEntityReturn {

    @Override
    public CompositeObjectBase getObject() {
        return (CompositeObjectBase) getDataObject("object");
    }

    @Override
    public void setObject(CompositeObjectBase value) {
        set("object", value);
    }

    @Override
    public WriteEntityReturnParameters getParameters() {
        // Cast to the interface of the reply ids; a child of another type throws
        // ClassCastException.
        return (WriteEntityReturnParameters) getDataObject("parameters");
    }

    @Override
    public void setParameters(WriteEntityReturnParameters value) {
        set("parameters", value);
    }
}
