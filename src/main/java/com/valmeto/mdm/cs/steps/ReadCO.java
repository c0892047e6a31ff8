package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.CoRoot;
import com.valmeto.mdm.cs.server.invoker.Element;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.spi.cs.StepException;

import commonj.sdo.DataObject;

/**
 * Reads a business entity by a CO filter: the record of the root by its key, then its children
 * as the filter asks for them (their keys, fields, depth and pages), into a composite object that
 * holds the root under its name.
 */
public class ReadCO {

    protected final StepContext stepContext;

    private final boolean fastRead;

    private final RecordProvider recordProvider;

    public ReadCO(StepContext stepContext) {
        this(stepContext, false);
    }

    /**
     * @param fastRead whether the children of each type are read for all parents in one query
     */
    public ReadCO(StepContext stepContext, boolean fastRead) {
        this.stepContext = stepContext;
        this.fastRead = fastRead;
        this.recordProvider = null;
    }

    /**
     * A reader that reads through the given provider.
     */
    protected ReadCO(StepContext stepContext, RecordProvider recordProvider) {
        this.stepContext = stepContext;
        this.fastRead = false;
        this.recordProvider = recordProvider;
    }

    public CompositeObjectBase read(ReadCOParams params) throws StepException {
        CoFilterNode rootNode = params.getCoFilter().getObject();
        Element element = stepContext.getRepository().getCoElement(rootNode.getName());
        if (!(element instanceof CoRoot)) {
            throw new StepException("SIP-50103", new Object[]{rootNode.getName()});
        }
        RecordProvider provider = recordProvider != null ? recordProvider : createRecordProvider(params);
        provider.getDataLoaderHelper().setHistoryDate(params.getHistoryDate());
        DataObject co = stepContext.getRepository().getCoOrsTypes().createObject(rootNode.getName());
        DataObject root = co.createDataObject(rootNode.getName());
        new ReadCOHelper().convertFilterToCo(stepContext, params.isReadSystemFields(), rootNode, root, provider);
        return (CompositeObjectBase) co;
    }

    private RecordProvider createRecordProvider(ReadCOParams params) {
        return fastRead ? new FastReadCORecordProvider(stepContext, params) : new ReadCORecordProvider(stepContext, params);
    }
}
