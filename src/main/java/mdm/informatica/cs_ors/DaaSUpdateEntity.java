package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.cs.base.CsRequest;

/**
 * The request to update an entity from the data of a data-as-a-service provider, through the
 * XML-to-BE transformation named by "xml2be".
 */
public interface DaaSUpdateEntity extends CsRequest {

    DaaSUpdateEntityParameters getParameters();

    void setParameters(DaaSUpdateEntityParameters value);

    CompositeObjectBase getObject();

    void setObject(CompositeObjectBase value);
}
