package mdm.informatica.cs_ors;

/**
 * The parameters of an UpdatePendingMerge reply: the interaction of the pending merge.
 */
public interface UpdatePendingMergeReturnParameters {

    String getInteractionId();

    void setInteractionId(String value);
}
