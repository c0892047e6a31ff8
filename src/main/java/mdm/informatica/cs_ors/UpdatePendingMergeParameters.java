/*
 * Declares the three values of a pending-merge update: the entity key, the keys and overrides to
 * apply, and the interaction the merge belongs to.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.KeysAndOverrides;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;

/**
 * The parameters of an UpdatePendingMerge request.
 */
public interface UpdatePendingMergeParameters {

    BusinessEntityKey getBusinessEntityKey();

    void setBusinessEntityKey(BusinessEntityKey value);

    KeysAndOverrides getKeysAndOverrides();

    void setKeysAndOverrides(KeysAndOverrides value);

    String getInteractionId();

    void setInteractionId(String value);
}
