package com.quanotro.sif.message;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A record of a base object or package: its fields by name, in the order they were set.
 */
public class Record implements Serializable {

    private static final long serialVersionUID = 1L;

    private String quanotroObjectUid;

    private final Map<String, Field> fields = new LinkedHashMap<>();

    public String getQuanotroObjectUid() {
        return quanotroObjectUid;
    }

    public void setQuanotroObjectUid(String quanotroObjectUid) {
        this.quanotroObjectUid = quanotroObjectUid;
    }

    public Collection<Field> getFields() {
        return fields.values();
    }

    /**
     * Sets the field, replacing one of the same name.
     */
    public void setField(Field field) {
        fields.put(field.getName(), field);
    }

    /**
     * @return the field of the name, or null
     */
    public Field getField(String name) {
        return fields.get(name);
    }
}
