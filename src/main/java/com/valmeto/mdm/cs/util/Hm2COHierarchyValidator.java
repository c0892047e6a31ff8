/*
 * Checks one composite hierarchy against the repository configuration and collects the errors in
 * the validation context inherited from the base class. The two checklet calls run first. Two name
 * checks follow: one compares the hierarchy name with the other hierarchy names, and one compares
 * each relationship name with every element name in the configuration. The base validate then
 * returns the errors collected.
 */
package com.valmeto.mdm.cs.util;

import com.quanotro.mrm.repository.beans.schema.COConfig;
import com.quanotro.mrm.repository.beans.schema.COHierarchy;
import com.quanotro.mrm.repository.beans.schema.COHierarchyRelationship;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.validation.ValidationError;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Validates composite hierarchies.
 * 
 */

public class Hm2COHierarchyValidator extends Hm2COValidatorBase {

    private COHierarchy hierarchy;
    public Hm2COHierarchyValidator(MrmRepository repos, COHierarchy hierarchy) {
        super(repos);
        this.hierarchy = hierarchy;
    }
    /**
     * Each check appends to the one context the constructor created, and the base call returns
     * what has accumulated there.
     */
    public List<ValidationError> validate() {
        validateHierarchy();
        validateHierarchyRelationships();
        validateHierarchyUniqueNames();
        validateHierarchyRelationshipUniqueNames();
        return super.validate();
    }
    private void validateHierarchy() {
        getChecklet().validateHierarchy(getValidationContext(), hierarchy);
    }
    private void validateHierarchyRelationships() {
        getChecklet().validateHierarchyRelationships(getValidationContext(), hierarchy);
    }
    private void validateHierarchyUniqueNames() {
        List<String> hierarchyNames = getRepos().getCOConfig().getCoHierarchies().stream()
                .map(COHierarchy::getName)
                .collect(Collectors.toList());
        // List.remove drops only the first match, so this hierarchy's own entry goes while a
        // second hierarchy with the same name stays and is flagged; for example, [H, G, H] becomes
        // [G, H] and H is reported.
        hierarchyNames.remove(hierarchy.getName());
        validateUniqueName(hierarchy.getName(), hierarchyNames);
    }
    
    private void validateHierarchyRelationshipUniqueNames() {
        // The list also holds every hierarchy name, so a relationship named like any hierarchy,
        // this one included, is flagged.
        List<String> elementNames = getOtherElementNames();
        for (COHierarchyRelationship relationship : hierarchy.getCoHierarchyRelationships()) {
            // One copy is removed before the check and added back after it, which leaves the list
            // unchanged for the next pass; only another occurrence counts, so for [R, R] the first
            // R still sees the second.
            elementNames.remove(relationship.getName());
            validateUniqueName(relationship.getName(), elementNames);
            elementNames.add(relationship.getName());
        }
    }      
    private List<String> getOtherElementNames() {
        List<String> allNames = new ArrayList<>();
        COConfig coConfig = getRepos().getCOConfig();
        coConfig.getCoRoots().stream()
            .map(COSimple::getName)
            .forEach(allNames::add);
        coConfig.getCoLookups().stream()
        .map(COSimple::getName)
        .forEach(allNames::add);
        coConfig.getCoHierarchies().stream()
        .map(COHierarchy::getName)
        .forEach(allNames::add);
        coConfig.getCoRelationships().stream()
        .map(COSimple::getName)
        .forEach(allNames::add);
        for (COHierarchy coHierarchy : coConfig.getCoHierarchies()) {
            List<COHierarchyRelationship> coHierarchyRelationships = coHierarchy.getCoHierarchyRelationships();
            coHierarchyRelationships.stream()
                                    .map(COSimple::getName)
                                    .forEach(allNames::add);
        }
        return allNames;
    }
}
