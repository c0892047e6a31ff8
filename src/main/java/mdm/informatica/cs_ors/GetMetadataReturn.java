package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.meta.ObjectMetadata;

/**
 * The reply to a GetMetadata request: the metadata of the business entity.
 */
public interface GetMetadataReturn {

    ObjectMetadata getObject();

    void setObject(ObjectMetadata value);
}
