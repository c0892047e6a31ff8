package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;

import commonj.sdo.DataObject;

/**
 * Turns the key of a view into the key of the CO the view is built on: the same record key
 * under the CO name.
 */
public class TransformViewKey2BEKey {

    private final StepContext stepContext;

    public TransformViewKey2BEKey(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * @return a new key naming the CO, or null when the key names no view
     */
    public BusinessEntityKey transform(BusinessEntityKey viewKey) {
        if (viewKey == null || viewKey.getName() == null) {
            return null;
        }
        XmlObject<?, ?> node = COUtil.getNode(stepContext.getMrmRepository().getViewConfig(), viewKey.getName());
        if (!(node instanceof ViewRoot)) {
            return null;
        }
        BusinessEntityKey coKey = (BusinessEntityKey) stepContext.getRepository().getHelperContext().getCopyHelper()
                .copy((DataObject) viewKey);
        coKey.setName(((ViewRoot) node).getCoName());
        return coKey;
    }
}
