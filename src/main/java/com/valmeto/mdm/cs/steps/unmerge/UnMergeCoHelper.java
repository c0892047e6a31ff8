package com.valmeto.mdm.cs.steps.unmerge;

import com.valmeto.mdm.cs.server.invoker.Repository;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.steps.StepHelper;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.spi.cs.StepException;

/**
 * Helpers of the unmerge steps.
 */
public final class UnMergeCoHelper {

    private UnMergeCoHelper() {
    }

    /**
     * @return the CO element on one hub object that the entity key names
     * @throws StepException SIP-50103 when the name is no such element
     */
    public static Simple getSimple(BusinessEntityKey beKey, Repository repository) throws StepException {
        Simple simple = StepHelper.getSimple(repository, beKey.getName());
        if (simple == null) {
            throw new StepException("SIP-50103", new Object[] {beKey.getName()});
        }
        return simple;
    }
}
