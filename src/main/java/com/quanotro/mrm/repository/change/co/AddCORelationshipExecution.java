/*
 * Validates CO relationship changes for the executors that extend this class, which differ only in
 * the relationship class they build. validate runs the inherited hub-object check first and then
 * validateRelationshipChange. That method resolves every property from the change or, for a
 * modify, from the relationship already stored under the change id. The from and to objects must
 * name existing CO roots, and the to constraint must name an existing foreign key. The from
 * constraint selects the kind: blank means one-to-many, where the from root's hub object must
 * match, and non-blank means many-to-many, where it must resolve. Each check creates its own
 * error.
 */
package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.beans.changes.Change;
import com.quanotro.mrm.repository.beans.changes.ChangeError;
import com.quanotro.mrm.repository.beans.schema.COFromNode;
import com.quanotro.mrm.repository.beans.schema.CORelationship;
import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.COToNode;
import com.quanotro.mrm.repository.beans.schema.MrmForeignKey;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.change.ChangeToAdd;
import com.quanotro.mrm.repository.change.ChangeWithProperties;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;

import java.util.Collection;
import java.util.concurrent.Callable;

import org.apache.commons.lang.StringUtils;

/*
 * AddCORelationship(s) only differ by underlying class.
 */
abstract public class AddCORelationshipExecution<REL extends ChangeToAdd> extends COChangeExecution<REL> {

    /**
     * The relationship checks run only when the hub-object check passes; otherwise false is
     * returned without running them.
     */
    @Override
    public boolean validate(ExecutionContext context, Change change) throws Exception {
        final ChangeWithProperties changeWithPorperties = (ChangeWithProperties) change;
        if (validateHubObjectCorrectness(context, changeWithPorperties)) {
            return validateRelationshipChange(context, changeWithPorperties);
        }
        return false;
    }

    /**
     * Additional validations for CO Relationship
     * @param context
     * @param changeWithPorperties
     * @return true if the configuration is valid; false otherwise
     * @throws Exception
     */
    static boolean validateRelationshipChange(ExecutionContext context, ChangeWithProperties changeWithPorperties)
            throws Exception {
        // Any failed check clears this flag, but the method keeps going so that all errors for the
        // change are created in one pass.
        boolean valid = true;

        MrmRepository repository = context.getRepository();
        // Existing CORelationship if change is for modify
        final CORelationship existingRel =
            (CORelationship) repository.findObjectByQuanotroObjectUid(changeWithPorperties
                    .getId());
        // Get all the property value or existing value for modify
        String hubObject = getPropertyValue(changeWithPorperties, existingRel, "hubObject", //$NON-NLS-1$
                new Callable<String>() {
            @Override
            public String call() throws Exception {
                return existingRel.getHubObject();
                    }
                });
        String fromObject = getPropertyValue(changeWithPorperties, existingRel, "fromObject", //$NON-NLS-1$
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        // A stored relationship may lack its from or to node, so each side is
                        // null-checked and yields null instead of failing.
                        COFromNode from = existingRel.getFrom();
                        return from != null ? from.getObject() : null;
                    }
                });
        String fromConstraint = getPropertyValue(changeWithPorperties, existingRel, "fromConstraint", //$NON-NLS-1$
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        COFromNode from = existingRel.getFrom();
                        return from != null ? from.getConstraint() : null;
                    }
                });
        String toObject = getPropertyValue(changeWithPorperties, existingRel, "toObject", //$NON-NLS-1$
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        COToNode to = existingRel.getTo();
                        return to != null ? to.getObject() : null;
                    }
                });
        String toConstraint = getPropertyValue(changeWithPorperties, existingRel, "toConstraint", //$NON-NLS-1$
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        COToNode to = existingRel.getTo();
                        return to != null ? to.getConstraint() : null;
                    }
                });
        // fromObject must be specified and reference an existing CO root
        CORoot fromRoot = validateObject(context, changeWithPorperties, repository, fromObject,
                "co.relationship.from_object_not_specified", "co.relationship.from_object_not_found"); //$NON-NLS-1$ //$NON-NLS-2$
        // toObject must be specified and reference an existing CO root
        CORoot toRoot = validateObject(context, changeWithPorperties, repository, toObject,
                "co.relationship.to_object_not_specified", "co.relationship.to_object_not_found"); //$NON-NLS-1$ //$NON-NLS-2$
        // Additional validations for many to many
        if (StringUtils.isNotBlank(toConstraint) && StringUtils.equals(fromConstraint, toConstraint)) {
            ChangeError error = context.createError("co.relationship.to_and_from_use_same_constraint");//$NON-NLS-1$
            error.getParameters().add(changeWithPorperties.getId());
            error.getParameters().add(toConstraint);
            valid = false;
        }
        // toConstraint must be specified and reference an existing foreign key
        MrmForeignKey toKey = validateConstraint(context, changeWithPorperties, repository, toConstraint,
                "co.relationship.to_constraint_not_specified", "co.relationship.to_constraint_not_found"); //$NON-NLS-1$ //$NON-NLS-2$
        // The kind-specific checks need both roots and the to key. If any of them failed to
        // resolve, its error already exists and only valid is cleared.
        if (fromRoot != null && toRoot != null && toKey != null) {
            // A blank from constraint marks a one-to-many relationship.
            if (StringUtils.isBlank(fromConstraint)) {
                // for one-many, FromObject has to be the same as relationship's hubObject
                if (!StringUtils.equals(fromRoot.getHubObject(), hubObject)) {
                    ChangeError error = context.createError("co.relationship.invalid_from_object_in_o2m");//$NON-NLS-1$
                    error.getParameters().add(changeWithPorperties.getId());
                    error.getParameters().add(fromObject);
                    valid = false;
                }
            } else {
                // Passing null for notSpecified skips the blank check. This branch is reached only
                // with a non-blank from constraint, so only the not-found error can occur.
                MrmForeignKey fromKey = validateConstraint(context, changeWithPorperties, repository, fromConstraint,
                        null, "co.relationship.from_constraint_not_found"); //$NON-NLS-1$
                if (fromKey == null) {
                    valid = false;
                }
            }
        } else {
            valid = false;
        }
        return valid;
    }

    /**
     * Resolves one property for a new or modified relationship. The change's value is used
     * whenever getPropertyObject returns non-null. The callable reads the stored value only when
     * the change omits the property and existingRel exists. For a new relationship, an omitted
     * property comes back as whatever getProperty returns for it.
     */
    protected static <T> T getPropertyValue(ChangeWithProperties changeWithPorperties,
            CORelationship existingRel, String propertyName, Callable<T> callable)
            throws Exception {
        T value;
        if (changeWithPorperties.getPropertyObject(propertyName) == null && existingRel != null) {
            // get the existing value if this is a modify and property value was not changed
            value = callable.call();
        } else {
            value = (T) changeWithPorperties.getProperty(propertyName);
        }
        return value;
    }

    /**
     * Returns the foreign key for a constraint name, or null after creating an error. With a
     * non-null notSpecified, a blank name gives that error with only the change id. Otherwise the
     * name is looked up, and a miss creates the notFound error with the change id and the name.
     */
    private static MrmForeignKey validateConstraint(ExecutionContext context, ChangeWithProperties changeWithPorperties,
            MrmRepository repository, String constraint, String notSpecified, String notFound) {
        MrmForeignKey foreignKey = null;
        if (notSpecified != null && StringUtils.isBlank(constraint)) {
            ChangeError error = context.createError(notSpecified);
            error.getParameters().add(changeWithPorperties.getId());
        } else {
            foreignKey = repository.findForeignKeyByQuanotroObjectName(constraint);
            if (foreignKey == null) {
                ChangeError error = context.createError(notFound);
                error.getParameters().add(changeWithPorperties.getId());
                error.getParameters().add(constraint);
            }
        }
        return foreignKey;
    }

    /**
     * Resolves a CO root by name, returning null after creating an error when the name is blank or
     * matches no root. When several roots share the name, the first one from the collection's
     * iterator is used.
     */
    private static CORoot validateObject(ExecutionContext context, ChangeWithProperties changeWithPorperties,
            MrmRepository repository, String object, String notSpecified, String notFound) {
        CORoot coRoot = null;
        if (StringUtils.isBlank(object)) {
            ChangeError error = context.createError(notSpecified);
            error.getParameters().add(changeWithPorperties.getId());
        } else {
            Collection<CORoot> coRoots = repository.getCOConfig().findCoRootsByName(object);
            if (coRoots.isEmpty()) {
                ChangeError error = context.createError(notFound);
                error.getParameters().add(changeWithPorperties.getId());
                error.getParameters().add(object);
            } else {
                coRoot = coRoots.iterator().next();
            }
        }
        return coRoot;
    }
}
