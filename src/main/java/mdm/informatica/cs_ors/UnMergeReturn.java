package mdm.informatica.cs_ors;

/**
 * The reply to an UnMerge request: the key of the entity taken out and the ids of the unmerge.
 */
public interface UnMergeReturn {

    com.valmeto.mdm.sdo.cs.base.BusinessEntityKey getObject();

    void setObject(com.valmeto.mdm.sdo.cs.base.BusinessEntityKey value);

    UnMergeReturnParameters getParameters();

    void setParameters(UnMergeReturnParameters value);
}
