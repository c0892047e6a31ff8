package com.quanotro.sif.message;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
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

    /**
     * @return the fields, in the order they were set; adding a field sets it
     */
    public Collection<Field> getFields() {
        return new AbstractCollection<Field>() {
            @Override
            public Iterator<Field> iterator() {
                return fields.values().iterator();
            }

            @Override
            public int size() {
                return fields.size();
            }

            @Override
            public boolean add(Field field) {
                setField(field);
                return true;
            }
        };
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

    /**
     * @return whether the record has a field of the name
     */
    public boolean hasField(String name) {
        return fields.containsKey(name);
    }

    /**
     * Sets the fields in place of those the record had.
     */
    public void setFields(Collection<Field> fields) {
        this.fields.clear();
        for (Field field : fields) {
            setField(field);
        }
    }
}
