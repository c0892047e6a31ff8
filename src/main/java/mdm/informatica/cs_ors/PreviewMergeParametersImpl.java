/*
 * Backs PreviewMergeParameters with one SDO property per accessor, looked up by name. Object
 * getters cast the stored child, while the string and flag getters convert it. outputFilter and
 * readSystemFields have getters only, so they are filled through the inherited generic set method.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.KeysAndOverrides;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilter;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the PreviewMergeParameters type.
 */
public class PreviewMergeParametersImpl extends SDODataObject implements PreviewMergeParameters {

    @Override
    public BusinessEntityKey getBusinessEntityKey() {
        // Null while unset; the cast requires a BusinessEntityKey.
        return (BusinessEntityKey) getDataObject("businessEntityKey");
    }

    @Override
    public void setBusinessEntityKey(BusinessEntityKey value) {
        set("businessEntityKey", value);
    }

    @Override
    public KeysAndOverrides getKeysAndOverrides() {
        // Null when no keys and overrides have been given.
        return (KeysAndOverrides) getDataObject("keysAndOverrides");
    }

    @Override
    public void setKeysAndOverrides(KeysAndOverrides value) {
        set("keysAndOverrides", value);
    }

    @Override
    public CoFilter getCoFilter() {
        // Held under "coFilter", apart from "outputFilter", so the two never overwrite each other.
        return (CoFilter) getDataObject("coFilter");
    }

    @Override
    public void setCoFilter(CoFilter value) {
        set("coFilter", value);
    }

    @Override
    public CoFilter getOutputFilter() {
        return (CoFilter) getDataObject("outputFilter");
    }

    @Override
    public String getInteractionId() {
        // Null when no interaction id was set.
        return getString("interactionId");
    }

    @Override
    public void setInteractionId(String value) {
        set("interactionId", value);
    }

    @Override
    public boolean isReadSystemFields() {
        // An unset flag reads as false.
        return getBoolean("readSystemFields");
    }
}
