/*
 * Shared base for composite-object validators. It holds the repository, one checklet and one
 * validation context, which is built from the repository at construction. Subclasses report errors
 * into that context, and validate returns them.
 */
package com.valmeto.mdm.cs.util;

import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.validation.ValidationError;
import com.quanotro.mrm.repository.internal.validation.repository.CheckCompositeObject;
import com.quanotro.mrm.repository.internal.validation.repository.ValidationContext;

import java.util.Collection;
import java.util.List;

/**
 * Common base class for Hm2CO validators.
 * @see Hm2COHierarchyValidator
 */

public abstract class Hm2COValidatorBase {

    private CheckCompositeObject checklet = new CheckCompositeObject();
    private MrmRepository repos;
    private ValidationContext validationContext;

    public Hm2COValidatorBase(MrmRepository repos) {
        validationContext = new ValidationContext(repos);
        this.repos = repos;
    }
    
    /**
     * Subclasses run their own checks first and then call this to return the errors gathered so
     * far.
     */
    public List<ValidationError> validate() {
        return getValidationContext().getErrors();
    }
    /**
     * Adds a single error, with the name as its only parameter, when the collection contains the
     * name at least once. Callers must first remove the element's own entry, or every name would
     * match itself.
     */
    protected void validateUniqueName(String name, Collection<String> elementNames) {
        if(elementNames.contains(name)) {
        	ValidationError e = new ValidationError();
            e.setErrorId("SIP-MV-13012");
            e.setCheckletId(getChecklet().getCheckletId());
            e.getParameters().add(name);
            getValidationContext().addError(e);
        }
    }

    protected CheckCompositeObject getChecklet() {
        return checklet;
    }
    protected MrmRepository getRepos() {
        return repos;
    }

    protected ValidationContext getValidationContext() {
        return validationContext;
    }
}
