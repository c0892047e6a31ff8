/*
 * Typed access to an UnMerge reply with two parts: a BusinessEntityKey under "object" and the
 * reply parameters under "parameters". Both are child data objects, read and replaced by name.
 */
package mdm.informatica.cs_ors;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the UnMergeReturn type.
 */
public class UnMergeReturnImpl extends SDODataObject implements UnMergeReturn {

    @Override
    public com.valmeto.mdm.sdo.cs.base.BusinessEntityKey getObject() {
        // Null while unset; the cast requires a BusinessEntityKey.
        return (com.valmeto.mdm.sdo.cs.base.BusinessEntityKey) getDataObject("object");
    }

    @Override
    public void setObject(com.valmeto.mdm.sdo.cs.base.BusinessEntityKey value) {
        set("object", value);
    }

    @Override
    public UnMergeReturnParameters getParameters() {
        // Null when the reply carries no parameters object.
        return (UnMergeReturnParameters) getDataObject("parameters");
    }

    @Override
    public void setParameters(UnMergeReturnParameters value) {
        set("parameters", value);
    }
}
