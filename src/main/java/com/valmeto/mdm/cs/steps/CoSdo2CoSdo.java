/*
 * Specializes the Sdo2Sdo copy step for composite-object data objects. reapply first checks
 * whether the source is a reference whose foreign-key value differs from the target's; if so it
 * replaces the target with a fresh object holding only that key and skips the normal reapply,
 * otherwise it defers to the base class. getObjectKey supplies identity keys to the base class,
 * built by the three static key factories.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.CoSdoTypeHelper;
import com.valmeto.mdm.cs.server.invoker.Element;
import com.valmeto.mdm.cs.server.invoker.Field;
import com.valmeto.mdm.cs.server.invoker.Reference;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.spi.cs.StepException;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class CoSdo2CoSdo extends Sdo2Sdo {

    public CoSdo2CoSdo(StepContext stepContext) {
        super(stepContext);
    }

    public CoSdo2CoSdo(StepContext stepContext, boolean skipNotSetInSource) {
        super(stepContext, skipNotSetInSource);
    }

    @Override
    public void reapply(DataObject from, DataObject to) throws StepException {
        // a reference whose foreign key differs gets a new object holding only the key
        if (from != null && to != null) {
            List<String> path = CoSdoTypeHelper.getFullTypePath(from);
            if (!path.isEmpty()) {
                Element coElement = stepContext.getRepository().getCoElement(StringUtils.join(path, "."));
                if (coElement instanceof Reference) {
                    Reference reference = (Reference) coElement;
                    Field field = StepHelper.getFieldByColumnUid(reference.getChild(), reference.getParentColumn());
                    if (!isFkValueTheSame(field, from, to)) {
                        DataObject toContainer = to.getContainer();
                        Property toContainmentProperty = to.getContainmentProperty();
                        // Reassigning to changes only the local variable; the new object enters
                        // the graph through the container's containment property, and the early
                        // return keeps super.reapply from running on the old target.
                        to = toContainer.createDataObject(toContainmentProperty);
                        to.set(field.getName(), from.get(field.getName()));
                        return;
                    }
                }
            }
        }

        super.reapply(from, to);
    }

    /**
     * Null-safe comparison: two nulls count as equal, so a key unset on both sides is not treated
     * as a change.
     */
    private static boolean isFkValueTheSame(Field field, DataObject fromOne, DataObject toOne) {
        Object fromFkValue = fromOne.get(field.getName());
        Object toFkValue = toOne.get(field.getName());
        return ObjectUtils.equals(fromFkValue, toFkValue);
    }

    /**
     * Checks in a fixed order and the first hit wins: xref types by rowidXref, then rowidObject,
     * key/rowid, key/sourceKey with its system name, and rel for link types; an object with none
     * of these gets null.
     */
    @Override
    protected ObjectKey getObjectKey(DataObject dataObject) {
        Type type = dataObject.getType();

        if (CoSdoTypeHelper.isXrefType(type)) {
            return rowidXrefKey(dataObject.getString("rowidXref"));
        }
        if (dataObject.isSet("rowidObject")) {
            return rowidObjectKey(dataObject.getString("rowidObject"));
        }
        if (dataObject.isSet("key/rowid")) {
            return rowidObjectKey(dataObject.getString("key/rowid"));
        }
        if (dataObject.isSet("key/sourceKey")) {
            return pkSourceKey(dataObject.getString("key/systemName"), dataObject.getString("key/sourceKey"));
        }
        if (CoSdoTypeHelper.isLinkType(type) && dataObject.isSet("rel")) {
            return rowidObjectKey(dataObject.getString("rel"));
        }
        return null;
    }

    static ObjectKey rowidObjectKey(String rowidObject) {
        return new ObjectKey("rowidObject", rowidObject);
    }

    static ObjectKey rowidXrefKey(String rowidXref) {
        return new ObjectKey("rowidXref", rowidXref);
    }

    /**
     * A missing system name becomes "<default>", so (null, "42") gives "<default>/42" and ("SYS",
     * "42") gives "SYS/42".
     */
    static ObjectKey pkSourceKey(String systemName, String sourceKey) {
        return new ObjectKey("pkSource", Objects.toString(systemName, "<default>") + "/" + sourceKey);
    }
}
