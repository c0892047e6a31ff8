/*
 * Keeps the process id and interaction id of an unmerge reply as two string properties of one SDO
 * data object, each read and written under the same property name.
 */
package mdm.informatica.cs_ors;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the UnMergeReturnParameters type.
 */
public class UnMergeReturnParametersImpl extends SDODataObject implements UnMergeReturnParameters {

    @Override
    public String getProcessId() {
        return getString("processId");
    }

    @Override
    public void setProcessId(String value) {
        set("processId", value);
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
