/*
 * Carries only the interaction id of a pending-merge reply, kept as the string property
 * interactionId and read and written under that same name.
 */
package mdm.informatica.cs_ors;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the UpdatePendingMergeReturnParameters type.
 */
public class UpdatePendingMergeReturnParametersImpl extends SDODataObject implements UpdatePendingMergeReturnParameters {

    @Override
    public String getInteractionId() {
        return getString("interactionId");
    }

    @Override
    public void setInteractionId(String value) {
        set("interactionId", value);
    }
}
