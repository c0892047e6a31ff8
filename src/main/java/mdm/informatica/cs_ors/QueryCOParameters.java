/*
 * Contract for QueryCO parameters: two CO filters, a case flag, an effective date, a system-field
 * flag and a default page size, each with a getter and a setter. QueryCOParametersImpl stores
 * every one under an SDO property of the same name.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CoFilter;

import java.math.BigInteger;
import java.util.Date;

/**
 * The parameters of a QueryCO request.
 */
public interface QueryCOParameters {

    CoFilter getCoFilter();

    void setCoFilter(CoFilter value);

    CoFilter getOutputFilter();

    void setOutputFilter(CoFilter value);

    boolean isCaseInsensitive();

    void setCaseInsensitive(boolean value);

    Date getEffectiveDate();

    void setEffectiveDate(Date value);

    boolean isReadSystemFields();

    void setReadSystemFields(boolean value);

    /**
     * Typed as BigInteger, so no int range limit applies at this level; null when unset.
     */
    BigInteger getDefaultPageSize();

    void setDefaultPageSize(BigInteger value);
}
