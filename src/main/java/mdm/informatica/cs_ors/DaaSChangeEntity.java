package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;

/**
 * A change made from data of a data-as-a-service provider, as a service returns it: the object
 * before and after it. It stands as the object of a DaaSUpdateEntity request.
 */
public interface DaaSChangeEntity extends CompositeObjectBase {

    CompositeObjectBase getBefore();

    void setBefore(CompositeObjectBase value);

    CompositeObjectBase getAfter();

    void setAfter(CompositeObjectBase value);
}
