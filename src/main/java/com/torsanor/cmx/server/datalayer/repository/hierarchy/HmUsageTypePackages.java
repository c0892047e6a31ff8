package com.torsanor.cmx.server.datalayer.repository.hierarchy;

/**
 * The package usage types of Hub Management that the hub itself relies on, by the rowids a new
 * repository gives them (EmptyRepositoryFactory keys the usage types by their position).
 */
public enum HmUsageTypePackages {
    /** The package whose columns the records of a relationship take. */
    PKG_USG_TYPE_PUT("6");

    private final String usageTypeRowid;

    HmUsageTypePackages(String usageTypeRowid) {
        this.usageTypeRowid = usageTypeRowid;
    }

    public String getUsageTypeRowid() {
        return usageTypeRowid;
    }
}
