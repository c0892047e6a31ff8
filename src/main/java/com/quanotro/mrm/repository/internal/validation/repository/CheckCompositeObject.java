/*
 * Checks that the CO roots a hierarchy refers to exist in the repository's CO config: the
 * hierarchy's own root, and the root at each end of each of its relationships. For a root whose
 * hub object is a Hub Management entity object, it also checks that each filter value on the
 * root's filtered fields matches one of that object's entity types. Both public methods go through
 * checkRoot. It adds each problem to the shared ValidationContext as a ValidationError tagged with
 * this checklet's id, and does not throw, so one run collects every error it finds.
 */
package com.quanotro.mrm.repository.internal.validation.repository;

import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.COHierarchy;
import com.quanotro.mrm.repository.beans.schema.COHierarchyRelationship;
import com.quanotro.mrm.repository.beans.schema.COReferenceOne;
import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.HmEntityObject;
import com.quanotro.mrm.repository.beans.schema.HmEntityType;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.validation.ValidationError;
import com.quanotro.mrm.repository.ejbs.AdminRepositoryInternalImpl;
import com.quanotro.mrm.util.MetadataFinder;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The checks of the hierarchies of a CO config: each CO root a hierarchy or its relationships name
 * must exist, and where it holds Hub Management entities, each entity type its filters name must be
 * one of its entity object.
 */
public class CheckCompositeObject extends CheckCompositeBase {

    /**
     * Every error this class adds carries this id, through addError.
     */
    public String getCheckletId() {
        return AdminRepositoryInternalImpl.CO_CONFIG_CHECKLET;
    }

    public void validateHierarchy(ValidationContext context, COHierarchy hierarchy) {
        checkRoot(context, hierarchy.getName(), hierarchy.getRoot());
    }

    /**
     * Checks the from and to end of each relationship of the hierarchy.
     */
    public void validateHierarchyRelationships(ValidationContext context, COHierarchy hierarchy) {
        for (COHierarchyRelationship relationship : hierarchy.getCoHierarchyRelationships()) {
            // A relationship may lack an end; a null end is skipped. The relationship's name, not
            // the hierarchy's, becomes the owner in a missing-root error.
            for (COReferenceOne end : Arrays.asList(relationship.getFrom(), relationship.getTo())) {
                if (end != null) {
                    checkRoot(context, relationship.getName(), end.getObject());
                }
            }
        }
    }

    /**
     * The owner only appears in the CO_ROOT_MISSING error; the entity type errors name the root
     * instead.
     */
    private void checkRoot(ValidationContext context, String owner, String rootName) {
        MrmRepository repository = context.getRepository();
        Collection<CORoot> roots = repository.getCOConfig().findCoRootsByName(rootName);
        if (roots.isEmpty()) {
            addError(context, "CO_ROOT_MISSING", owner, rootName);
            return;
        }
        // When several roots share the name, only the first one the collection yields is checked
        // further.
        CORoot root = roots.iterator().next();
        MrmBaseObject baseObject = root.findHubObject(repository);
        // The hub object is matched to an HM entity object by its table name. A root without a hub
        // object, or whose hub object is no HM entity object, ends the check with no error.
        HmEntityObject entityObject = baseObject == null ? null : repository.findHmEntityObjectByTableName(baseObject.getName());
        if (entityObject == null) {
            return;
        }
        List<HmEntityType> types = repository.findHmEntityTypesByEntityObject(entityObject);
        for (COField field : new MetadataFinder(repository).findFieldsWithFilters(entityObject, root)) {
            for (String value : field.getFilterValues()) {
                // A value matches a type when it equals the type's code exactly, or when its
                // trimmed form equals the type's trimmed rowid. For example, the value "42"
                // matches a type whose rowid is "42  ", so a filter may hold codes or rowids.
                if (types.stream().noneMatch(type -> value.equals(type.getCode()) || value.trim().equals(type.getRowid().trim()))) {
                    // One error per unmatched value, so a value listed twice is reported twice.
                    addError(context, "HM_ENTITY_TYPE_MISSING", rootName, value);
                }
            }
        }
    }

    private void addError(ValidationContext context, String errorId, Object... parameters) {
        context.addError(new ValidationError(errorId, getCheckletId(), parameters, null));
    }
}
