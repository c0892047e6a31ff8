package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Transforms a business entity into an XML data object, group by group. A group whose target is a
 * repeated element writes each source item into an element of its own.
 */
public class BE2XMLTransformer extends TreeTransformer {

    /** The repeated element each group target holds its items in. */
    private final Map<DataObject, Property> repeatedTargets = new IdentityHashMap<>();

    public BE2XMLTransformer(MrmRepository mrmRepository, SourceQuery sourceQuery, StepContext stepContext) {
        super(mrmRepository, sourceQuery, stepContext);
    }

    @Override
    protected DataObject createGroupTarget(DataObject target, String tgtPath) {
        if (!".".equals(tgtPath)) {
            String[] pathAndProperty = AbstractTransformer.getPathAndProperty(tgtPath);
            DataObject parent = TargetFactory.getTarget(target, pathAndProperty[0]);
            Property property = parent.getInstanceProperty(pathAndProperty[1]);
            if (property != null && property.isMany() && !property.getType().isDataType()) {
                repeatedTargets.put(parent, property);
                return parent;
            }
        }
        return super.createGroupTarget(target, tgtPath);
    }

    /**
     * The index-th element (from 1) of the group target's repeated element, made when missing.
     */
    @Override
    protected DataObject createItemTarget(DataObject tgtDo, int index) {
        Property property = repeatedTargets.get(tgtDo);
        if (property == null) {
            return super.createItemTarget(tgtDo, index);
        }
        List<?> items = tgtDo.getList(property);
        while (items.size() < index) {
            tgtDo.createDataObject(property);
        }
        return (DataObject) items.get(index - 1);
    }
}
