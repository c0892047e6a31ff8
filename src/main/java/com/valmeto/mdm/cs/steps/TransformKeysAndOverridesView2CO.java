package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.co.base.KeysAndOverrides;
import com.valmeto.mdm.sdo.co.base.MergeKeys;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.ViewNode;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.mrm.repository.util.ViewTransformUtil;

import commonj.sdo.DataObject;

/**
 * Turns the keys and overrides of a merge of a view into those of its CO: the records keep their
 * keys, a merge of the records of a view node becomes one of the CO node the view node's group is
 * built on, and the overrides, an object of the view, become an object of the CO by the view's
 * View2CO transformation.
 */
public class TransformKeysAndOverridesView2CO {

    private final StepContext stepContext;

    public TransformKeysAndOverridesView2CO(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * @param coKey the key of the entity in the CO
     * @param keyRecordIsRoot whether the root of the overrides is the record of the key, which it
     *        then names in the CO
     * @return new keys and overrides in the CO; null for null
     * @throws StepException SIP-50103 for a merge of a view node no CO node stands behind
     */
    public KeysAndOverrides transform(String viewName, BusinessEntityKey coKey, KeysAndOverrides keysAndOverrides,
            boolean keyRecordIsRoot) throws StepException {
        if (keysAndOverrides == null) {
            return null;
        }
        KeysAndOverrides co = (KeysAndOverrides) StepHelper.copy(stepContext, (DataObject) keysAndOverrides);
        for (Object item : co.getMerge()) {
            MergeKeys merge = (MergeKeys) item;
            XmlObject<?, ?> viewNode = COUtil.getNode(stepContext.getMrmRepository().getViewConfig(), merge.getName());
            XmlObject<?, ?> coNode = viewNode instanceof ViewNode
                    ? ViewTransformUtil.findCOItemForViewNode(stepContext.getMrmRepository(), (ViewNode) viewNode) : null;
            if (coNode == null) {
                throw new StepException("SIP-50103", new Object[]{merge.getName()});
            }
            merge.setName(COUtil.buildPath(coNode));
        }
        if (co.getOverrides() != null) {
            DataObject overrides = (DataObject) new TransformView2CO(stepContext).transform(co.getOverrides());
            if (keyRecordIsRoot && overrides.isSet(coKey.getName())) {
                overrides.getDataObject(coKey.getName()).setString("rowidObject", coKey.getKey().getRowid());
            }
            co.setOverrides((CompositeObjectBase) overrides);
        }
        return co;
    }
}
