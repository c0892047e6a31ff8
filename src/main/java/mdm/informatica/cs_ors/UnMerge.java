package mdm.informatica.cs_ors;

/**
 * An UnMerge request: the parameters naming the entity and the record to take out of it.
 */
public interface UnMerge extends com.valmeto.mdm.sdo.cs.base.CsRequest {

    UnMergeParameters getParameters();

    void setParameters(UnMergeParameters value);
}
