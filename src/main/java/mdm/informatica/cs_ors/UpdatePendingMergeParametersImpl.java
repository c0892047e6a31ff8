/*
 * Stores the pending-merge parameters as properties of one SDO data object: the entity key and the
 * keys and overrides as child data objects, and the interaction id as a string.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.KeysAndOverrides;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the UpdatePendingMergeParameters type.
 */
public class UpdatePendingMergeParametersImpl extends SDODataObject implements UpdatePendingMergeParameters {

    @Override
    public BusinessEntityKey getBusinessEntityKey() {
        // The cast holds only when the child was created from the SDO type whose instance class
        // implements BusinessEntityKey; any other child throws ClassCastException.
        return (BusinessEntityKey) getDataObject("businessEntityKey");
    }

    @Override
    public void setBusinessEntityKey(BusinessEntityKey value) {
        set("businessEntityKey", value);
    }

    @Override
    public KeysAndOverrides getKeysAndOverrides() {
        return (KeysAndOverrides) getDataObject("keysAndOverrides");
    }

    @Override
    public void setKeysAndOverrides(KeysAndOverrides value) {
        set("keysAndOverrides", value);
    }

    @Override
    public String getInteractionId() {
        return getString("interactionId");
    }

    @Override
    public void setInteractionId(String value) {
        set("interactionId", value);
    }
}
