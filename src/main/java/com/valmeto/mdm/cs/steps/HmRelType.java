package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.HmRelationshipObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import commonj.sdo.DataObject;

/**
 * The Hub Management relationship of a node of a composite object: the relationship object that
 * stores it.
 */
public class HmRelType {

    private final HmRelationshipObject hmRelationshipObject;

    /**
     * @throws StepException SIP-50131 when the element's base object is no relationship object
     */
    public HmRelType(MrmRepository repository, Simple simple, DataObject dataObject, StepContext stepContext)
            throws StepException {
        String table = simple.getHubObject().getUid().getName();
        this.hmRelationshipObject = repository.findHmRelationshipObjectByTableName(table);
        if (hmRelationshipObject == null) {
            throw new StepException("SIP-50131", new Object[] {simple.getName()});
        }
    }

    public HmRelationshipObject getHmRelationshipObject() {
        return hmRelationshipObject;
    }
}
