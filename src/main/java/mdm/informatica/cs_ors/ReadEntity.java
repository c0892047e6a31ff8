package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequest;

/**
 * The request to read a composite object, or a view, named by the filter's object.
 */
public interface ReadEntity extends CsRequest {

    ReadEntityParameters getParameters();

    void setParameters(ReadEntityParameters value);
}
