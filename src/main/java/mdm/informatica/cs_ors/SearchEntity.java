package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequest;

/**
 * The request to search composite objects.
 */
public interface SearchEntity extends CsRequest {

    SearchEntityParameters getParameters();

    void setParameters(SearchEntityParameters value);
}
