package com.valmeto.mdm.searchquery;

/**
 * The parameters of a QueriesFilter: a saved query passes when it equals every one that is set.
 */
public class QueriesFilterParams {

    private Boolean publicQuery;

    private String businessEntity;

    private String name;

    private String type;

    public Boolean getPublicQuery() {
        return publicQuery;
    }

    public void setPublicQuery(Boolean publicQuery) {
        this.publicQuery = publicQuery;
    }

    public String getBusinessEntity() {
        return businessEntity;
    }

    public void setBusinessEntity(String businessEntity) {
        this.businessEntity = businessEntity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
