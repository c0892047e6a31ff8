package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;
import com.valmeto.mdm.sdo.cs.base.StringList;
import java.util.Date;

/**
 * The parameters of a WriteEntity request: the source system and interaction of the write, its
 * effective period, the task comment and attachments, and whether only to validate.
 */
public interface WriteEntityParameters {

    String getSystemName();

    void setSystemName(String value);

    String getInteractionId();

    void setInteractionId(String value);

    EffectivePeriod getEffectivePeriod();

    void setEffectivePeriod(EffectivePeriod value);

    Date getPeriodReferenceDate();

    void setPeriodReferenceDate(Date value);

    String getRecordState();

    void setRecordState(String value);

    boolean isValidateOnly();

    void setValidateOnly(boolean value);

    String getTaskComment();

    void setTaskComment(String value);

    StringList getTaskAttachments();

    void setTaskAttachments(StringList value);

    String getTimelineAction();

    void setTimelineAction(String value);

    Long getUnmodifiedSince();

    void setUnmodifiedSince(Long value);
}
