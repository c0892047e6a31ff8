package com.quanotro.mrm.util;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.FilterOperatorElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.SimpleElement;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.CORelationship;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.HmEntityObject;
import com.quanotro.mrm.repository.beans.schema.HmEntityType;
import com.quanotro.mrm.repository.beans.schema.HmRelationshipType;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmForeignKey;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * helper class which finds matching hm entities & relationships for given {@link COSimple}s
 */
public class MetadataFinder {

    private final MrmRepository mrmRepository;

    public MetadataFinder(MrmRepository mrmRepository) {
        this.mrmRepository = mrmRepository;
    }

    /**
     * Finds all {@link HmRelationshipType}s that match for given {@link CORelationship}
     *
     * @param coRelationship co relationship
     * @return matching {@link HmRelationshipType}s
     */
    public Collection<HmRelationshipType> find(CORelationship coRelationship) {
        // Both ends are resolved independently, so if either side yields no entity types the
        // result is empty.
        Collection<HmEntityType> from = findEntityTypes(coRelationship.getFrom().getConstrainedObject());
        Collection<HmEntityType> to = findEntityTypes(coRelationship.getTo().getConstrainedObject());
        return findHmRelationshipTypes(from, to);
    }

    /**
     * Finds all {@link HmEntityType}s that match for given {@link COSimple}
     *
     * @param coSimple the simple object
     * @return matching {@link HmEntityType}s
     */
    public Collection<HmEntityType> findEntityTypes(COSimple<?, ?> coSimple) {
        // The data object of coSimple must be a SimpleElement, because findBo casts it. A missing
        // base object gives a null entity object and so an empty result.
        Optional<MrmBaseObject> bo = findBo(coSimple);
        HmEntityObject hmEntityObject = bo.isPresent()
            ? mrmRepository.findHmEntityObjectByTableName(bo.get().getName())
            : null;
        return findEntityTypes(hmEntityObject, coSimple);
    }

    /**
     * Finds all {@link HmRelationshipType}s that match for all combinations
     * both given {@link HmEntityType}s
     *
     * @param entityTypes1 entity types on the first side
     * @param entityTypes2 entity types on the second side
     * @return matching relationship types
     */
    public Collection<HmRelationshipType> findHmRelationshipTypes(
        Collection<HmEntityType> entityTypes1,
        Collection<HmEntityType> entityTypes2
    ) {
        List<HmRelationshipType> rels = new ArrayList<>();
        for (HmEntityType fromHmType : entityTypes1) {

            // find all possible hm relationships for given entity type
            List<HmRelationshipType> relationshipTypes =
                mrmRepository.findParentRelationshipTypesForEntityType(fromHmType);

            for (HmRelationshipType rel : relationshipTypes) {
                // Rowids are trimmed on both sides before comparing. Only relationships whose
                // first class is fromHmType are kept; those where it appears as class 2 are not
                // matched from this side.
                if (fromHmType.getRowid().trim().equals(rel.getRelationshipType().getRowidBoClass1().trim())) {
                    for (HmEntityType toHmType : entityTypes2) {
                        if (toHmType.getRowid().trim()
                            .equals(rel.getRelationshipType().getRowidBoClass2().trim())) {
                            // There is no de-duplication, so the same relationship is added once
                            // per matching entry in entityTypes2.
                            rels.add(rel);
                        }
                    }
                }
            }
        }

        return rels;
    }

    /**
     * Finds the corresponding {@link MrmBaseObject} to given simple object
     *
     * @param coSimple the simple object
     * @return the base object. Optional empty if not found
     */
    private Optional<MrmBaseObject> findBo(COSimple<?, ?> coSimple) {
        return Optional.ofNullable(
            mrmRepository.findBaseObjectByName(((SimpleElement) coSimple.getDataObject()).getHubObject()));
    }

    /**
     * Finds all entity types that match for given {@link HmEntityObject}
     * The entity types are filtered by inspecting the IN filters configured on the coSimple
     * for the entity type column. Only entity types whose rowid (or code) is among the
     * filter values are returned; without such a filter the result is empty.
     *
     * @param hmEntityObject entity object
     * @param coSimple       olt simple for entity
     * @return all {@link HmEntityType}s that match
     */
    public Collection<HmEntityType> findEntityTypes(
        HmEntityObject hmEntityObject,
        COSimple<?, ?> coSimple
    ) {
        // No entity object means no entity types can be matched.
        if (hmEntityObject == null) {
            return Collections.emptyList();
        }
        Collection<HmEntityType> hmEntityTypes = mrmRepository.findHmEntityTypesByEntityObject(hmEntityObject);
        Optional<MrmColumn> entityTypeColumn = getEntityTypeColumn(hmEntityObject);
        // Without an entity type column there is nothing to filter on, so the result is empty
        // rather than all types.
        if (!entityTypeColumn.isPresent()) {
            return Collections.emptyList();
        }

        // used to compare filter values with later on
        boolean isFkOnRowId = "ROWID_OBJECT".equals(entityTypeColumn.get().getName());
        List<COField> fieldsWithFilters = findFieldsWithFilters(hmEntityObject, coSimple, entityTypeColumn.get());

        // A type is kept if any IN-filtered field lists it. With no IN filters every type is
        // dropped.
        return hmEntityTypes.stream().filter(
            hmEntityType -> {
                for (COField coField : fieldsWithFilters) {
                    if (coField.getFilterValues().contains(isFkOnRowId
                        ? hmEntityType.getRowid()
                        : hmEntityType.getCode())) {
                        return true;
                    }
                }
                return false;
            }).collect(Collectors.toList());
    }

    /**
     * Returns the coSimple fields mapped to the entity type column that use the IN operator; other
     * operators are ignored. A null column is looked up from hmEntityObject, and an empty list is
     * returned if that also fails.
     */
    public List<COField> findFieldsWithFilters(
        HmEntityObject hmEntityObject,
        COSimple<?, ?> coSimple,
        MrmColumn entityTypeColumn
    ) {
        if (entityTypeColumn == null) {
            return getEntityTypeColumn(hmEntityObject)
                .map(mrmColumn -> coSimple
                    .findCoFieldsByColumnName(mrmColumn.getName())
                    .stream()
                    .filter(coField -> FilterOperatorElement.IN.equals(coField.getFilterOperator()))
                    .collect(Collectors.toList()))
                .orElse(Collections.emptyList());
        }

        return coSimple.findCoFieldsByColumnName(entityTypeColumn.getName())
          .stream()
          .filter(coField -> FilterOperatorElement.IN.equals(coField.getFilterOperator()))
          .collect(Collectors.toList());
    }

    public List<COField> findFieldsWithFilters(
        HmEntityObject hmEntityObject,
        COSimple<?, ?> coSimple
    ) {
        return findFieldsWithFilters(hmEntityObject, coSimple, null);
    }


    private Optional<MrmColumn> getEntityTypeColumn(HmEntityObject hmEntity) {
        // The entity type column is taken from the first column of the entity object's key
        // constraint; any further columns are not considered.
        MrmForeignKey entityTypeForeignKey = mrmRepository.findForeignKeyById(
            hmEntity.getRowidKeyConstraint());
        return Optional.ofNullable(
            mrmRepository.findColumnById(
                entityTypeForeignKey.getFirstColumn().getConstraintColumnRowId()));
    }

    /**
     * Returns a collection with all relationships assigned to the {@link HmEntityType}s
     *
     * @param hmEntityTypes entity types
     * @return matching relationships
     */
    public Collection<HmRelationshipType> findHmRelationshipTypes(
        Collection<HmEntityType> hmEntityTypes) {
        // Same class-1 rule as the two-sided variant, but with no restriction on the other end.
        // Repeated entity types produce repeated relationships.
        List<HmRelationshipType> rels = new ArrayList<>();
        for (HmEntityType hmEntityType : hmEntityTypes) {
            List<HmRelationshipType> relationshipTypes = mrmRepository.findParentRelationshipTypesForEntityType(hmEntityType);
            for (HmRelationshipType rel : relationshipTypes) {
                if (!hmEntityType.getRowid().trim().equals(rel.getRelationshipType().getRowidBoClass1().trim())) {
                    continue;
                }
                rels.add(rel);
            }
        }
        return rels;
    }
}
