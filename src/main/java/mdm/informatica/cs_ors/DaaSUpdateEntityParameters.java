package mdm.informatica.cs_ors;

/**
 * The parameters of a DaaSUpdateEntity request.
 */
public interface DaaSUpdateEntityParameters {

    String getXml2be();

    void setXml2be(String value);
}
