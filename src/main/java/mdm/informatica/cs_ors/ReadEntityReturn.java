package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;

/**
 * The reply to a ReadEntity request: the composite object read.
 */
public interface ReadEntityReturn {

    CompositeObjectBase getObject();

    void setObject(CompositeObjectBase value);
}
