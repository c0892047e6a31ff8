package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;

/**
 * The reply to a WriteEntity request: the composite object written and the ids of the write.
 */
public interface WriteEntityReturn {

    CompositeObjectBase getObject();

    void setObject(CompositeObjectBase value);

    WriteEntityReturnParameters getParameters();

    void setParameters(WriteEntityReturnParameters value);
}
