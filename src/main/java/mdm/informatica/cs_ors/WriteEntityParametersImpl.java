/*
 * Stores every write parameter as a named property of one SDO data object, using the typed SDO
 * accessor that fits each value: strings, a date, a boolean, a long and two child data objects.
 * The getter and setter of one value share its property name, so renaming a property means
 * changing both.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;
import com.valmeto.mdm.sdo.cs.base.StringList;
import java.util.Date;
import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the WriteEntityParameters type.
 */
public class WriteEntityParametersImpl extends SDODataObject implements WriteEntityParameters {

    @Override
    public String getSystemName() {
        return getString("systemName");
    }

    @Override
    public void setSystemName(String value) {
        set("systemName", value);
    }

    @Override
    public String getInteractionId() {
        return getString("interactionId");
    }

    @Override
    public void setInteractionId(String value) {
        set("interactionId", value);
    }

    @Override
    public EffectivePeriod getEffectivePeriod() {
        // A child data object; the cast to EffectivePeriod fails with ClassCastException if the
        // child was built from another type.
        return (EffectivePeriod) getDataObject("effectivePeriod");
    }

    @Override
    public void setEffectivePeriod(EffectivePeriod value) {
        set("effectivePeriod", value);
    }

    @Override
    public Date getPeriodReferenceDate() {
        // getDate converts the stored value to a java.util.Date through the SDO data helper.
        return getDate("periodReferenceDate");
    }

    @Override
    public void setPeriodReferenceDate(Date value) {
        set("periodReferenceDate", value);
    }

    @Override
    public String getRecordState() {
        return getString("recordState");
    }

    @Override
    public void setRecordState(String value) {
        set("recordState", value);
    }

    @Override
    public boolean isValidateOnly() {
        // Returns a primitive boolean, so callers never see null here; the setter likewise always
        // stores a boxed primitive.
        return getBoolean("validateOnly");
    }

    @Override
    public void setValidateOnly(boolean value) {
        set("validateOnly", value);
    }

    @Override
    public String getTaskComment() {
        return getString("taskComment");
    }

    @Override
    public void setTaskComment(String value) {
        set("taskComment", value);
    }

    @Override
    public StringList getTaskAttachments() {
        // A list wrapper held as one child data object, not as a many-valued property.
        return (StringList) getDataObject("taskAttachments");
    }

    @Override
    public void setTaskAttachments(StringList value) {
        set("taskAttachments", value);
    }

    @Override
    public String getTimelineAction() {
        return getString("timelineAction");
    }

    @Override
    public void setTimelineAction(String value) {
        set("timelineAction", value);
    }

    @Override
    public Long getUnmodifiedSince() {
        // A plain get with a cast, so an unset value stays null instead of becoming zero; a value
        // stored as another number type would fail the cast.
        return (Long) get("unmodifiedSince");
    }

    @Override
    public void setUnmodifiedSince(Long value) {
        set("unmodifiedSince", value);
    }
}
