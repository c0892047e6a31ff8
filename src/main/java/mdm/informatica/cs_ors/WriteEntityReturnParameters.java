package mdm.informatica.cs_ors;

/**
 * The ids a WriteEntity reply gives: the process started for the write and its interaction.
 */
public interface WriteEntityReturnParameters {

    String getProcessId();

    void setProcessId(String value);

    String getInteractionId();

    void setInteractionId(String value);
}
