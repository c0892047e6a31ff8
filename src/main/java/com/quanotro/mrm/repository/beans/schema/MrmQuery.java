package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposQueryDataObject;
import com.quanotro.sif.message.QuanotroObjectType;

import org.apache.commons.lang.StringUtils;

/**
 * A saved query of a query group.
 */
public class MrmQuery extends HubObject {

    private static final long serialVersionUID = 1L;

    private final ReposQueryDataObject dataObject;

    private MrmQueryGroup parent;

    public MrmQuery(ReposQueryDataObject dataObject) {
        this.dataObject = dataObject;
    }

    public ReposQueryDataObject getDataObject() {
        return dataObject;
    }

    public String getRowid() {
        return dataObject.getPrimaryKey();
    }

    public String getName() {
        return dataObject.getName();
    }

    /**
     * @return the query's text: SQL, or a SearchQuery in JSON in the BES query group
     */
    public String getSqlString() {
        return dataObject.getSqlString();
    }

    public MrmQueryGroup getParent() {
        return parent;
    }

    public void setParent(MrmQueryGroup parent) {
        this.parent = parent;
    }

    /**
     * The group's uid with a Queries segment and the trimmed name.
     */
    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return appendGlobalUid(parent.getGlobalUid(repository), "Queries", StringUtils.trimToEmpty(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.QUERY;
    }
}
