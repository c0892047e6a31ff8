/*
 * Stores each of the seven parameters in an SDO property of the same name. The four objects come
 * back through getDataObject and a cast, the effective date through getDate, and the two flags
 * through getBoolean.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.Pager;
import com.valmeto.mdm.sdo.cs.base.RecordStates;
import com.valmeto.mdm.sdo.cs.base.RelationshipFilter;

import java.util.Date;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the GetRelatedParameters type.
 */
public class GetRelatedParametersImpl extends SDODataObject implements GetRelatedParameters {

    @Override
    public BusinessEntityKey getBusinessEntityKey() {
        // Gives null when unset; if the stored object is no BusinessEntityKey, the cast throws
        // ClassCastException. The pager, record-states and relationship-filter getters behave the
        // same way.
        return (BusinessEntityKey) getDataObject("businessEntityKey");
    }

    @Override
    public void setBusinessEntityKey(BusinessEntityKey value) {
        set("businessEntityKey", value);
    }

    @Override
    public Pager getPager() {
        return (Pager) getDataObject("pager");
    }

    @Override
    public void setPager(Pager value) {
        set("pager", value);
    }

    @Override
    public RecordStates getRecordStates() {
        return (RecordStates) getDataObject("recordStates");
    }

    @Override
    public void setRecordStates(RecordStates value) {
        set("recordStates", value);
    }

    @Override
    public RelationshipFilter getRelationshipFilter() {
        return (RelationshipFilter) getDataObject("relationshipFilter");
    }

    @Override
    public void setRelationshipFilter(RelationshipFilter value) {
        set("relationshipFilter", value);
    }

    @Override
    public Date getEffectiveDate() {
        return getDate("effectiveDate");
    }

    @Override
    public void setEffectiveDate(Date value) {
        set("effectiveDate", value);
    }

    @Override
    public boolean isLoadInactive() {
        // Comes back as a primitive, so a flag that was never set and one set to false read alike.
        return getBoolean("loadInactive");
    }

    /**
     * The primitive is boxed before it is stored, so each call stores a Boolean, never null.
     */
    @Override
    public void setLoadInactive(boolean value) {
        set("loadInactive", value);
    }

    @Override
    public boolean isReadSystemFields() {
        return getBoolean("readSystemFields");
    }

    @Override
    public void setReadSystemFields(boolean value) {
        set("readSystemFields", value);
    }
}
