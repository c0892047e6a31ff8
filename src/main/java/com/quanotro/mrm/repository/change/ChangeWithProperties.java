package com.quanotro.mrm.repository.change;

import com.quanotro.mrm.repository.introspection.Property;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A change that gives property values of its object. Only the properties the change names are
 * held; a property given without a value is held with a null value.
 */
public abstract class ChangeWithProperties extends BasicChange {

    private static final long serialVersionUID = 1L;

    private final Map<String, Property> properties = new LinkedHashMap<>();

    protected ChangeWithProperties(QuanotroObjectType objectType) {
        super(objectType);
    }

    /**
     * @return the live map of the properties by name, in the order they were given
     */
    public Map<String, Property> getProperties() {
        return properties;
    }

    /**
     * @return the property of the name, or null when the change does not name it
     */
    public Property getPropertyObject(String name) {
        return properties.get(name);
    }

    /**
     * @return the property's value, or null when the change does not name it
     */
    public Object getProperty(String name) {
        Property property = properties.get(name);
        return property == null ? null : property.getValue();
    }

    public void setProperty(String name, Object value) {
        properties.put(name, new Property(name, value));
    }
}
