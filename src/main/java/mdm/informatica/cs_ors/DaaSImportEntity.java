package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.cs.base.CsRequest;

/**
 * The request to import an entity from the data of a data-as-a-service provider, through the
 * XML-to-BE transformation named by "xml2be".
 */
public interface DaaSImportEntity extends CsRequest {

    DaaSImportEntityParameters getParameters();

    void setParameters(DaaSImportEntityParameters value);

    CompositeObjectBase getObject();

    void setObject(CompositeObjectBase value);
}
