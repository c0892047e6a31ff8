package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposQueryGroupDataObject;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A group of saved queries of the repository.
 */
public class MrmQueryGroup extends HubObject {

    private static final long serialVersionUID = 1L;

    /**
     * The system group, named like the hub's own "!!MRMQueryGroup", that holds the saved search
     * queries of the business entity services, each a SearchQuery in JSON.
     */
    public static final String BES_QUERY_GROUP = "!!BESQueryGroup";

    private final ReposQueryGroupDataObject dataObject;

    private final List<MrmQuery> queries = new ArrayList<>();

    public MrmQueryGroup(ReposQueryGroupDataObject dataObject) {
        this.dataObject = dataObject;
    }

    public ReposQueryGroupDataObject getDataObject() {
        return dataObject;
    }

    public String getName() {
        return dataObject.getName();
    }

    /**
     * @return true for the group of the saved business entity search queries
     */
    public boolean isBesQueryGroup() {
        return BES_QUERY_GROUP.equals(getName());
    }

    /**
     * @return the live list of the group's queries
     */
    public List<MrmQuery> getQueries() {
        return queries;
    }

    /**
     * A Query Groups segment and the trimmed name.
     */
    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return new String[] {"Query Groups", StringUtils.trimToEmpty(getName())};
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.QUERY_GROUP;
    }
}
