/*
 * Generates one CO hierarchy from an HM hierarchy and adds it to the repository's COConfig.
 * generateConfig calls convertHierarchy, which names the hierarchy uniquely among the existing
 * hierarchies and reuses or creates the root for the root entity type. For each relationship type
 * in the HM hierarchy, it then reuses or creates the from and to roots and builds a hierarchy
 * relationship between them. Roots created along the way go into the shared config, where later
 * lookups in the same run search for them.
 */
package com.valmeto.mdm.cs.util;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.quanotro.mrm.repository.beans.schema.COConfig;
import com.quanotro.mrm.repository.beans.schema.COHierarchy;
import com.quanotro.mrm.repository.beans.schema.COHierarchyRelationship;
import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.HmEntityType;
import com.quanotro.mrm.repository.beans.schema.HmRelationshipType;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * From HM Hierarchy to CO Hierarchy generator utility.
 */
public class Hm2COHierarchyConverter extends Hm2COConverterBase {
    /**
     * Base name of the new hierarchy, converted to UpperCamel and made unique before use.
     */
    private String coHierarchyName;

    /**
     * Name passed to findHmEntityTypeByName to resolve the hierarchy's root entity type.
     */
    private String targetHmEntityType;

    /**
     * Code compared with each HmHierarchy code to choose the relationship types.
     */
    private String hmHierarchyName;

    /**
     * Constructor.
     *
     * @param repository repository
     * @param connectionData connection data
     * @param coHierarchyName name of the CO hierarchy to generate
     * @param targetHmEntityType name of the root HM entity type
     * @param hmHierarchyName code of the HM hierarchy
     */
    public Hm2COHierarchyConverter(MrmRepository repository, ConnectionData connectionData, String coHierarchyName, String targetHmEntityType, String hmHierarchyName) {
        super(repository, connectionData);

        this.coHierarchyName = coHierarchyName;
        this.targetHmEntityType = targetHmEntityType;
        this.hmHierarchyName = hmHierarchyName;
    }


    /**
     * Checks only hierarchy names, unlike getAllCOConfigNames, so the hierarchy name can match a
     * root or relationship name.
     */
    private Set<String> getAllHierarchyNames() {
        return getCoConfig().getCoHierarchies().stream()
                .map(COHierarchy::getName)
                .collect(Collectors.toSet());
    }

    private COHierarchy convertHierarchy() {
        COHierarchy coHierarchy = new COHierarchy();
        coHierarchy.getDataObject().setName(getUniqueName(toRootName(coHierarchyName), getAllHierarchyNames()));

        HmEntityType rootHmEntityType = getRepository().findHmEntityTypeByName(targetHmEntityType);

        Optional<CORoot> root = findCORootFromHmEntityType(rootHmEntityType);
        if (root.isPresent()) {
            coHierarchy.getDataObject().setRoot(root.get().getName());
        }
        else {
            coHierarchy.getDataObject().setRoot(createCORootFromHmEntityType(rootHmEntityType).getName());
        }

        List<HmRelationshipType> hmRelationshipTypes = findHmRelationshipTypes(hmHierarchyName);

        for (HmRelationshipType hmRelationshipType : hmRelationshipTypes) {
            // The first class of the relationship type is used as the from side and the second as
            // the to side.
            HmEntityType fromHmEntityType = getRepository().findHmEntityTypeById(hmRelationshipType.getRelationshipType().getRowidBoClass1());
            HmEntityType toHmEntityType = getRepository().findHmEntityTypeById(hmRelationshipType.getRelationshipType().getRowidBoClass2());

            Optional<CORoot> fromRoot = findCORootFromHmEntityType(fromHmEntityType);
            Optional<CORoot> toRoot = findCORootFromHmEntityType(toHmEntityType);

            // orElseGet creates and registers a root only when the lookup found none.
            CORoot targetFrom = fromRoot.orElseGet(() -> createCORootFromHmEntityType(fromHmEntityType));
            CORoot targetTo = toRoot.orElseGet(() -> createCORootFromHmEntityType(toHmEntityType));

            COHierarchyRelationship relationship = new COHierarchyRelationship();
            buildCoRelationship(targetFrom, hmRelationshipType, targetTo, relationship);

            coHierarchy.addCoHierarchyRelationship(relationship);
        }

        return coHierarchy;
    }

    @Override
    public COConfig generateConfig() throws DataAccessException {
        // The hierarchy is added before the config's own generateConfig runs, so that step sees
        // it.
        getCoConfig().addCoHierarchy(convertHierarchy());
        getCoConfig().generateConfig();
        return getCoConfig();
    }
}
