package mdm.informatica.cs_ors;

/**
 * The parameters of a DaaSImportEntity request.
 */
public interface DaaSImportEntityParameters {

    String getXml2be();

    void setXml2be(String value);
}
