/*
 * Contract for PreviewMerge parameters. The entity key, keys and overrides, CO filter and
 * interaction id can be read and written. The output filter and system-field flag are read-only
 * here.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.KeysAndOverrides;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilter;

/**
 * The parameters of a PreviewMerge request.
 */
public interface PreviewMergeParameters {

    BusinessEntityKey getBusinessEntityKey();

    void setBusinessEntityKey(BusinessEntityKey value);

    KeysAndOverrides getKeysAndOverrides();

    void setKeysAndOverrides(KeysAndOverrides value);

    CoFilter getCoFilter();

    void setCoFilter(CoFilter value);

    /**
     * There is no setter: outputFilter can be filled only through generic SDO access on the
     * implementation.
     */
    CoFilter getOutputFilter();

    String getInteractionId();

    void setInteractionId(String value);

    boolean isReadSystemFields();
}
