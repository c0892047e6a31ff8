/*
 * Backs UnMergeParameters with one SDO property per accessor pair, using fully qualified type
 * names in place of imports. Object getters cast the stored child, text getters use getString, and
 * the tree flag uses getBoolean. Each setter writes the property its getter reads.
 */
package mdm.informatica.cs_ors;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the UnMergeParameters type.
 */
public class UnMergeParametersImpl extends SDODataObject implements UnMergeParameters {

    @Override
    public com.valmeto.mdm.sdo.cs.base.BusinessEntityKey getBusinessEntityKey() {
        // Null while unset; the cast requires a BusinessEntityKey.
        return (com.valmeto.mdm.sdo.cs.base.BusinessEntityKey) getDataObject("businessEntityKey");
    }

    @Override
    public void setBusinessEntityKey(com.valmeto.mdm.sdo.cs.base.BusinessEntityKey value) {
        set("businessEntityKey", value);
    }

    @Override
    public com.valmeto.mdm.sdo.cs.base.BusinessEntityKey getUnmergeKey() {
        // Stored under "unmergeKey", separate from "businessEntityKey", though both hold the same
        // type.
        return (com.valmeto.mdm.sdo.cs.base.BusinessEntityKey) getDataObject("unmergeKey");
    }

    @Override
    public void setUnmergeKey(com.valmeto.mdm.sdo.cs.base.BusinessEntityKey value) {
        set("unmergeKey", value);
    }

    @Override
    public com.valmeto.mdm.sdo.cs.base.Key getXrefKey() {
        // Typed as Key, not BusinessEntityKey, so a different cast applies here.
        return (com.valmeto.mdm.sdo.cs.base.Key) getDataObject("xrefKey");
    }

    @Override
    public void setXrefKey(com.valmeto.mdm.sdo.cs.base.Key value) {
        set("xrefKey", value);
    }

    @Override
    public boolean isTreeUnmerge() {
        // An unset flag reads as false.
        return getBoolean("treeUnmerge");
    }

    @Override
    public void setTreeUnmerge(boolean value) {
        set("treeUnmerge", value);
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
    public String getTaskComment() {
        // Null when no comment was set.
        return getString("taskComment");
    }

    @Override
    public void setTaskComment(String value) {
        set("taskComment", value);
    }

    @Override
    public com.valmeto.mdm.sdo.cs.base.StringList getTaskAttachments() {
        // Null when unset; the cast requires a StringList.
        return (com.valmeto.mdm.sdo.cs.base.StringList) getDataObject("taskAttachments");
    }

    @Override
    public void setTaskAttachments(com.valmeto.mdm.sdo.cs.base.StringList value) {
        set("taskAttachments", value);
    }
}
