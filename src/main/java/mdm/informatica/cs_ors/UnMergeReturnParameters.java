package mdm.informatica.cs_ors;

/**
 * The ids an UnMerge reply gives: the process started for the unmerge and its interaction.
 */
public interface UnMergeReturnParameters {

    String getProcessId();

    void setProcessId(String value);

    String getInteractionId();

    void setInteractionId(String value);
}
