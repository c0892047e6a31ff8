/*
 * Contract for UnMerge parameters: two business entity keys, a Key under xrefKey, a tree flag, an
 * interaction id, and a task comment with attachments, each readable and writable.
 * UnMergeParametersImpl stores them under SDO properties of the same names.
 */
package mdm.informatica.cs_ors;

/**
 * The parameters of an UnMerge request.
 */
public interface UnMergeParameters {

    com.valmeto.mdm.sdo.cs.base.BusinessEntityKey getBusinessEntityKey();

    void setBusinessEntityKey(com.valmeto.mdm.sdo.cs.base.BusinessEntityKey value);

    /**
     * This is the same BusinessEntityKey type as getBusinessEntityKey, so the two are told apart
     * only by property name.
     */
    com.valmeto.mdm.sdo.cs.base.BusinessEntityKey getUnmergeKey();

    void setUnmergeKey(com.valmeto.mdm.sdo.cs.base.BusinessEntityKey value);

    com.valmeto.mdm.sdo.cs.base.Key getXrefKey();

    void setXrefKey(com.valmeto.mdm.sdo.cs.base.Key value);

    boolean isTreeUnmerge();

    void setTreeUnmerge(boolean value);

    String getInteractionId();

    void setInteractionId(String value);

    String getTaskComment();

    void setTaskComment(String value);

    /**
     * The attachments come as one StringList data object, not a Java list.
     */
    com.valmeto.mdm.sdo.cs.base.StringList getTaskAttachments();

    void setTaskAttachments(com.valmeto.mdm.sdo.cs.base.StringList value);
}
