package mdm.informatica.cs_ors;

/**
 * The parameters of a GetMetadata request: the name of the business entity.
 */
public interface GetMetadataParameters {

    String getObjectName();

    void setObjectName(String value);
}
