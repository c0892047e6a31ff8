package com.valmeto.mdm.searchquery;

/**
 * A field of a saved search query, named by its path in the business entity, for example
 * "Address.city".
 */
public abstract class QueryField {

    private String name;

    protected QueryField() {
    }

    protected QueryField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
