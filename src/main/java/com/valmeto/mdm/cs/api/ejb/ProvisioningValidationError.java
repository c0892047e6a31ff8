package com.valmeto.mdm.cs.api.ejb;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A fault that validating a hierarchy for provisioning found: the validation error's id and text,
 * and the names of the entities and relationships it concerns.
 */
public class ProvisioningValidationError implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * What a related name names.
     */
    public enum RelatedEntityType {
        ENTITY, RELATIONSHIP
    }

    private String errorId;

    private String message;

    private final Map<String, RelatedEntityType> relatedEntities = new LinkedHashMap<>();

    public String getErrorId() {
        return errorId;
    }

    public void setErrorId(String errorId) {
        this.errorId = errorId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return the related names with what each names, in the order they were added
     */
    public Map<String, RelatedEntityType> getRelatedEntities() {
        return relatedEntities;
    }

    public void addRelatedEntity(String name, RelatedEntityType type) {
        relatedEntities.put(name, type);
    }
}
