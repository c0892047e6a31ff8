/*
 * Extends the base request with the two parts of a write: its parameters and the composite object
 * to be written.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.cs.base.CsRequest;

/**
 * The request to write a composite object.
 */
public interface WriteEntity extends CsRequest {

    WriteEntityParameters getParameters();

    void setParameters(WriteEntityParameters value);

    CompositeObjectBase getObject();

    void setObject(CompositeObjectBase value);
}
