package com.quanotro.mrm.repository.change;

import com.quanotro.common.xml.sdo.SDOSimpleTypeFactory;
import com.quanotro.mrm.repository.beans.changes.Change;
import com.quanotro.mrm.repository.beans.changes.ChangeError;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.QuanotroObjectProvider;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;

import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;

/**
 * Validates and applies changes of one kind. The change list runner finds the execution of a
 * change by its change id: by default the execution's class name without "Execution", with its
 * first letter in lower case.
 *
 * @param <T> the kind of change
 */
public abstract class ChangeExecution<T extends BasicChange> {

    public String getChangeId() {
        String name = getClass().getSimpleName();
        name = name.substring(0, name.length() - "Execution".length());
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Checks the change against the repository as it stands, recording an error in the context for
     * each problem found.
     *
     * @return true when the change may be applied
     */
    public boolean validate(ExecutionContext context, Change change) throws Exception {
        return true;
    }

    /**
     * Applies the change to the repository, then, unless the context is in simulation mode, to the
     * database.
     *
     * @return false when either step failed; its error is in the context
     */
    @SuppressWarnings("unchecked")
    public boolean apply(ExecutionContext context, Change change) {
        T typedChange = (T) change;
        return applyToRepository(context, typedChange)
                && (!context.isApplyToDatabase() || applyToDatabase(context, typedChange));
    }

    public abstract boolean applyToRepository(ExecutionContext context, T change);

    /**
     * Writes the change to the database; a change that lives only in the repository writes nothing.
     */
    protected boolean applyToDatabase(ExecutionContext context, T change) {
        return true;
    }

    /**
     * @return true when applying the change makes the composite-object XSD out of date
     */
    public boolean isToResetCompositeObjectsXSD() {
        return false;
    }

    /**
     * Records an exception that stopped the change, with the change's id and the exception's text.
     */
    protected void registerUnexpectedException(ExecutionContext context, BasicChange change, Exception e) {
        createChangeError(context, "change.unexpected.exception",
                new String[] { change.getId(), String.valueOf(e.getMessage()) });
    }

    protected void createChangeError(ExecutionContext context, String errorId, String[] parameters) {
        ChangeError error = context.createError(errorId);
        for (String parameter : parameters) {
            error.getParameters().add(parameter);
        }
    }

    /**
     * @return the CO node of the uid, or null after recording co.node.not.found when there is none
     */
    protected COSimple<?, ?> validateCoSimple(ExecutionContext context, String uid) {
        QuanotroObjectProvider object = context.getRepository().findObjectByQuanotroObjectUid(uid);
        if (object instanceof COSimple) {
            return (COSimple<?, ?>) object;
        }
        createChangeError(context, "co.node.not.found", new String[] { uid });
        return null;
    }

    /**
     * The change's "type" must name an SDO type that fields take (String, Date, Int, Decimal) in
     * the namespace of its "uri", by default the SDO namespace.
     */
    protected boolean validateType(ExecutionContext context, ChangeWithProperties change) {
        String uri = StringUtils.defaultIfEmpty((String) change.getProperty("uri"), SDOSimpleTypeFactory.STRING.getNamespaceURI());
        QName type = new QName(uri, StringUtils.defaultString((String) change.getProperty("type")));
        if (!FIELD_TYPES.contains(type)) {
            createChangeError(context, "co.field.invalid.type", new String[] { type.getLocalPart(), uri, change.getId() });
            return false;
        }
        return true;
    }

    private static final List<QName> FIELD_TYPES = Arrays.asList(SDOSimpleTypeFactory.STRING, SDOSimpleTypeFactory.DATE,
            SDOSimpleTypeFactory.INTEGER, SDOSimpleTypeFactory.DECIMAL);
}
