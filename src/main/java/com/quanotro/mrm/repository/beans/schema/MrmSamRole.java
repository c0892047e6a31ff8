package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.DataObject;
import com.torsanor.cmx.server.datalayer.access.ReposSamRoleDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposSamRoleFilterDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposSamRolePrivsDataObject;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.security.ReposUser;

/**
 * A role of the repository with its privileges, one row for each secure resource it holds
 * privileges on.
 */
public class MrmSamRole extends HubObject {

    private static final long serialVersionUID = 1L;

    private ReposSamRoleDataObject dataObject;

    private final List<ReposSamRolePrivsDataObject> resources = new ArrayList<>();

    /**
     * @return the role's row, a ReposSamRoleDataObject
     */
    public DataObject getDataObject() {
        return dataObject;
    }

    public void setDataObject(ReposSamRoleDataObject dataObject) {
        this.dataObject = dataObject;
    }

    public String getName() {
        return dataObject.getName();
    }

    /**
     * @return the live list of the role's privilege rows
     */
    public List<ReposSamRolePrivsDataObject> getResources() {
        return resources;
    }

    /**
     * A Roles segment and the trimmed name.
     */
    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return new String[] {"Roles", StringUtils.trimToEmpty(getName())};
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.ROLE;
    }

    private final List<ReposSamRoleFilterDataObject> filters = new ArrayList<>();

    /**
     * @return the live list of the role's data security filters, at most one for each base object
     */
    public List<ReposSamRoleFilterDataObject> getFilters() {
        return filters;
    }

    private final List<String> associatedUserNames = new ArrayList<>();

    /**
     * @return the live list of the names of the users that hold the role in the ORS
     */
    public List<String> getAssociatedUserNames() {
        return associatedUserNames;
    }

    /**
     * @return the ids (ROWID_USER in the master database) of the users that hold the role; users
     *         the master database does not know are left out
     * @throws IllegalStateException when the master database can't be read
     */
    public List<String> getAssociatedUserIds() {
        List<String> ids = new ArrayList<>();
        for (String userName : associatedUserNames) {
            try {
                ReposUser user = ReposUser.getUser(userName);
                if (user != null && user.getPrimaryKey() != null) {
                    ids.add(user.getPrimaryKey());
                }
            } catch (ReposException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return ids;
    }
}
