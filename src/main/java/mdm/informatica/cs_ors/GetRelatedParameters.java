/*
 * Gathers what a GetRelated request passes: the starting entity's key, a pager, record states, a
 * relationship filter, an effective date and two flags.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.Pager;
import com.valmeto.mdm.sdo.cs.base.RecordStates;
import com.valmeto.mdm.sdo.cs.base.RelationshipFilter;

import java.util.Date;

/**
 * The parameters of a GetRelated request.
 */
public interface GetRelatedParameters {

    BusinessEntityKey getBusinessEntityKey();

    void setBusinessEntityKey(BusinessEntityKey value);

    Pager getPager();

    void setPager(Pager value);

    RecordStates getRecordStates();

    void setRecordStates(RecordStates value);

    RelationshipFilter getRelationshipFilter();

    void setRelationshipFilter(RelationshipFilter value);

    Date getEffectiveDate();

    void setEffectiveDate(Date value);

    /**
     * This is a primitive boolean, so a caller can't tell an unset flag from false.
     */
    boolean isLoadInactive();

    void setLoadInactive(boolean value);

    boolean isReadSystemFields();

    void setReadSystemFields(boolean value);
}
