/*
 * Runs after a SIF call and reindexes the base-object records that a subclass picks from the
 * call's event. The repository comes from the event's context and the database id from the
 * connection data given at construction. BOSmartReIndexer is only invoked when the list of items
 * is non-empty.
 */
package com.valmeto.mdm.api;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.valmeto.mdm.sss.BOSmartReIndexer;
import com.valmeto.mdm.sss.ReIndexItem;
import com.quanotro.common.SipException;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;

import java.util.List;

public abstract class SmartReIndexPostProcessor<REQ extends QuanotroRequest, RESP extends QuanotroResponse, WS extends SifCallWorkspace>
        implements SifCallPostProcessor<REQ, RESP, WS> {

    /**
     * A default reindexer that the package-private setter below can replace.
     */
    private BOSmartReIndexer boSmartReIndexer = new BOSmartReIndexer();
    private ConnectionData connectionData;

    protected SmartReIndexPostProcessor(ConnectionData connectionData) {
        super();
        this.connectionData = connectionData;
    }

    void setBoSmartReIndexer(BOSmartReIndexer boSmartReIndexer) {
        this.boSmartReIndexer = boSmartReIndexer;
    }

    @Override
    public void process(SifCallPostProcessorEvent<REQ, RESP, WS> event) throws SipException {
        List<ReIndexItem> boItems = getReIndexItems(event);

        // getReIndexItems must not return null, because isEmpty is called on its result directly.
        if (!boItems.isEmpty()) {
            MrmRepository mrmRepository = event.getContext().getMrmRepository();
            // The database id comes from the connection data, not from the event context.
            String orsId = connectionData.getDatabaseId();
            boSmartReIndexer.reIndexBaseObject(boItems, mrmRepository, orsId);
        }
    }

    protected abstract List<ReIndexItem> getReIndexItems(SifCallPostProcessorEvent<REQ, RESP, WS> event);

}
