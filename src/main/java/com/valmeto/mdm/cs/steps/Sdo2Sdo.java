package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.spi.cs.StepException;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Applies one SDO onto another of the same type: data values are copied where they differ,
 * contained objects are applied in turn, and the items of a contained list are matched by their
 * object key; an item without a match (or without a key) is added. Items of the target that the
 * source does not name are kept. With skipNotSetInSource, properties not set in the source are
 * left as the target has them.
 */
public abstract class Sdo2Sdo {

    protected final StepContext stepContext;

    protected final boolean skipNotSetInSource;

    public Sdo2Sdo(StepContext stepContext) {
        this(stepContext, false);
    }

    public Sdo2Sdo(StepContext stepContext, boolean skipNotSetInSource) {
        this.stepContext = stepContext;
        this.skipNotSetInSource = skipNotSetInSource;
    }

    /**
     * Applies from onto to; nothing happens when either is null.
     */
    public void reapply(DataObject from, DataObject to) throws StepException {
        if (from == null || to == null) {
            return;
        }
        for (Object object : from.getInstanceProperties()) {
            Property property = (Property) object;
            if (property.isReadOnly() || (skipNotSetInSource && !from.isSet(property))) {
                continue;
            }
            Property toProperty = to.getInstanceProperty(property.getName());
            if (toProperty == null || toProperty.isReadOnly()) {
                continue;
            }
            if (property.getType().isDataType()) {
                applyValue(from, property, to, toProperty);
            } else if (property.isContainment()) {
                if (property.isMany()) {
                    applyList(from.getList(property), to, toProperty);
                } else {
                    applyOne(from.getDataObject(property), to, toProperty);
                }
            }
        }
    }

    private static void applyValue(DataObject from, Property property, DataObject to, Property toProperty) {
        if (property.isMany()) {
            List<?> values = from.getList(property);
            if (!Objects.equals(values, to.getList(toProperty))) {
                to.setList(toProperty, new ArrayList<>(values));
            }
        } else {
            Object value = from.isSet(property) ? from.get(property) : null;
            Object old = to.isSet(toProperty) ? to.get(toProperty) : null;
            if (!Objects.equals(value, old)) {
                to.set(toProperty, value);
            }
        }
    }

    private void applyOne(DataObject fromChild, DataObject to, Property toProperty) throws StepException {
        if (fromChild == null) {
            if (to.isSet(toProperty)) {
                to.unset(toProperty);
            }
            return;
        }
        DataObject toChild = to.getDataObject(toProperty);
        if (toChild == null) {
            toChild = to.createDataObject(toProperty, fromChild.getType());
        }
        reapply(fromChild, toChild);
    }

    private void applyList(List<?> fromItems, DataObject to, Property toProperty) throws StepException {
        List<?> toItems = new ArrayList<>(to.getList(toProperty));
        for (Object object : fromItems) {
            DataObject fromItem = (DataObject) object;
            DataObject toItem = findItem(toItems, getObjectKey(fromItem));
            if (toItem == null) {
                toItem = to.createDataObject(toProperty, fromItem.getType());
            }
            reapply(fromItem, toItem);
        }
    }

    private DataObject findItem(List<?> items, ObjectKey key) {
        if (key == null) {
            return null;
        }
        for (Object item : items) {
            if (key.equals(getObjectKey((DataObject) item))) {
                return (DataObject) item;
            }
        }
        return null;
    }

    /**
     * @return the identity of an item of a list, or null when it has none
     */
    protected abstract ObjectKey getObjectKey(DataObject dataObject);
}
