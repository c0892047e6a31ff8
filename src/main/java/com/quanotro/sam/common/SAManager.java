package com.quanotro.sam.common;

import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.quanotro.sif.message.mrm.AuthenticateResponse;
import com.torsanor.cmx.server.datalayer.AbstractConnectionData;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.quanotro.sam.AuthorizationDecision;
import com.quanotro.sam.SecureResource;
import com.quanotro.sam.SecurityCredential;
import com.quanotro.sam.UserProfile;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sif.message.QuanotroObjectType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The security access manager: builds a user's profile from the roles the user holds in an ORS
 * (C_REPOS_SAM_USER_ROLE) and the privileges those roles have on its resources
 * (C_REPOS_SAM_ROLE_PRIVS on C_REPOS_SAM_RESOURCE), decides whether a profile may act on
 * resources, and keeps the security state of the calling thread.
 */
public class SAManager {

    private static final SAManager INSTANCE = new SAManager();

    private static final ThreadLocal<ConnectionData> CONNECTION_DATA = new ThreadLocal<>();

    private static final ThreadLocal<UserProfile> USER_PROFILE = new ThreadLocal<>();

    private static final ThreadLocal<SecurityCredential> SECURITY_CREDENTIAL = new ThreadLocal<>();

    private static final ThreadLocal<Boolean> ACCESS_ALLOWED = new ThreadLocal<>();

    private static final String PRIVILEGES = "SELECT r.RESOURCE_UID, p.READ_IND, p.CREATE_IND, p.UPDATE_IND,"
            + " p.DELETE_IND, p.MERGE_IND, p.EXECUTE_IND FROM C_REPOS_SAM_USER_ROLE u"
            + " JOIN C_REPOS_SAM_ROLE_PRIVS p ON p.ROWID_SAM_ROLE = u.ROWID_SAM_ROLE"
            + " JOIN C_REPOS_SAM_RESOURCE r ON r.ROWID_SAM_RESOURCE = p.ROWID_SAM_RESOURCE WHERE u.USER_NAME = ?";

    private static final PrivilegeType[] PRIVILEGE_COLUMNS = {PrivilegeType.READ, PrivilegeType.CREATE,
        PrivilegeType.UPDATE, PrivilegeType.DELETE, PrivilegeType.MERGE, PrivilegeType.EXECUTE};

    public static SAManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the profile of the credential's user in the ORS of the connection data
     */
    public UserProfile createUserProfile(SecurityCredential credential, ConnectionData connectionData) {
        UserProfile profile = new UserProfile();
        profile.setUsername(credential.getUsername());
        profile.setDatabaseId(connectionData.getDatabaseId());
        try (Connection connection = connectionData.getDatabaseConnection();
                PreparedStatement statement = connection.prepareStatement(PRIVILEGES)) {
            statement.setString(1, credential.getUsername());
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    for (int i = 0; i < PRIVILEGE_COLUMNS.length; i++) {
                        if (rs.getInt(i + 2) == 1) {
                            profile.addPrivilege(rs.getString(1), PRIVILEGE_COLUMNS[i]);
                        }
                    }
                }
            }
            try (PreparedStatement roles = connection.prepareStatement(ROLE_NAMES)) {
                roles.setString(1, credential.getUsername());
                try (ResultSet rs = roles.executeQuery()) {
                    while (rs.next()) {
                        profile.addUserRoleName(rs.getString(1));
                    }
                }
            }
        } catch (SQLException | DataAccessException e) {
            throw new SipRuntimeException("SIP-14110", credential.getUsername(), null, e);
        }
        return profile;
    }

    /**
     * A resource is allowed when the profile has the privilege on it, else on its parent, else on
     * every object of its type (TYPE.*).
     *
     * @return true when the profile has the privilege on every resource, all in the profile's ORS
     */
    public boolean isAllowed(UserProfile profile, List<SecureResource> resources, PrivilegeType privilege) {
        for (SecureResource resource : resources) {
            if (!hasPrivilege(profile, resource.getUid(), privilege)
                    && (resource.getParentUid() == null || !hasPrivilege(profile, resource.getParentUid(), privilege))) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasPrivilege(UserProfile profile, String resourceUid, PrivilegeType privilege) {
        String prefix = profile.getDatabaseId() + SamUtilities.SEPARATOR;
        if (!resourceUid.startsWith(prefix)) {
            return false;
        }
        String uid = resourceUid.substring(prefix.length());
        int dot = uid.indexOf('.');
        return profile.getPrivileges(uid).contains(privilege)
                || (dot > 0 && profile.getPrivileges(uid.substring(0, dot) + ".*").contains(privilege));
    }

    public static void setThreadLocalConnectionData(ConnectionData connectionData) {
        CONNECTION_DATA.set(connectionData);
    }

    /**
     * @return the connection data of the calling thread, or null
     */
    public static AbstractConnectionData getThreadLocalConnectionData() {
        return (AbstractConnectionData) CONNECTION_DATA.get();
    }

    public static void setThreadLocalUserProfile(UserProfile userProfile) {
        USER_PROFILE.set(userProfile);
    }

    public static UserProfile getThreadLocalUserProfile() {
        return USER_PROFILE.get();
    }

    public static void setThreadLocalSecurityCredential(SecurityCredential credential) {
        SECURITY_CREDENTIAL.set(credential);
    }

    public static SecurityCredential getThreadLocalSecurityCredential() {
        return SECURITY_CREDENTIAL.get();
    }

    public static void setThreadLocalAccessAllowed(Boolean accessAllowed) {
        ACCESS_ALLOWED.set(accessAllowed);
    }

    public static Boolean getThreadLocalAccessAllowed() {
        return ACCESS_ALLOWED.get();
    }

    /**
     * Clears the security state of the calling thread.
     */
    public static void resetThreadLocals() {
        CONNECTION_DATA.remove();
        USER_PROFILE.remove();
        SECURITY_CREDENTIAL.remove();
        ACCESS_ALLOWED.remove();
    }

    /**
     * Uids of secure resources.
     */
    /**
     * Ends the security access manager at undeploy: the calling thread's security state is
     * dropped.
     */
    public void destroy() {
        resetThreadLocals();
    }

    public static final class SamUtilities {

        static final String SEPARATOR = ":";

        private SamUtilities() {
        }

        /**
         * @return the uid of the object's resource in the ORS: the ORS id, a colon, the object uid
         */
        public static String makeResourceUid(String orsId, String uid) {
            return orsId + SEPARATOR + uid;
        }
    }

    private static final String ROLE_NAMES = "SELECT r.ROLE_NAME FROM C_REPOS_SAM_USER_ROLE u"
            + " JOIN C_REPOS_SAM_ROLE r ON r.ROWID_SAM_ROLE = u.ROWID_SAM_ROLE WHERE u.USER_NAME = ? ORDER BY r.ROLE_NAME";

    /**
     * Decides each resource on its own, as isAllowed does: allowed when the profile has the
     * privilege on the resource, else on its parent, else on every object of its type.
     *
     * @return the decision for each resource, by resource uid, in the resources' order
     */
    public Map<String, AuthorizationDecision> isAccessAllowed(List<SecureResource> resources,
            PrivilegeType privilege, UserProfile profile) {
        Map<String, AuthorizationDecision> decisions = new LinkedHashMap<>();
        for (SecureResource resource : resources) {
            String uid = resource.getResourceUid();
            decisions.put(uid, new AuthorizationDecision(uid,
                    isAllowed(profile, Collections.singletonList(resource), privilege)));
        }
        return decisions;
    }

    /**
     * @return the secure resource of the column of the uid (such as "COLUMN.C_PARTY|FIRST_NAME")
     *         in the ORS, with its table's resource as parent when the repository has the table
     */
    public SecureResource getSecureResourceForColumnUid(MrmRepository repository, String columnUid, String orsId) {
        String tableName = QuanotroObjectType.getQuanotroObjectNameSegment(columnUid, 0);
        MrmTable table = repository.findTableByName(tableName);
        String tableUid = table == null ? null
                : SamUtilities.makeResourceUid(orsId, table.getQuanotroUid(repository));
        return new SecureResource(SamUtilities.makeResourceUid(orsId, columnUid), tableUid);
    }

    /**
     * @return the profile, in the ORS, of the user that the authentication logged in
     * @throws SipRuntimeException SIP-14102 when the ORS is not registered
     */
    public UserProfile getUserProfile(AuthenticateResponse authenticateResponse, String orsId) {
        return getProfile(authenticateResponse.getUsername(), orsId);
    }

    /**
     * @return the profile of the user in the ORS, as the master database registers it
     * @throws SipRuntimeException SIP-14102 when the ORS is not registered
     */
    public static UserProfile getProfile(String username, String orsId) {
        ConnectionData ors;
        try {
            ors = ReposDatabase.getDatabase(orsId).getConnection();
        } catch (ReposException e) {
            throw new SipRuntimeException("SIP-14102", orsId, null, e);
        }
        SecurityCredential credential = new SecurityCredential();
        credential.setUsername(username);
        credential.setDatabaseId(orsId);
        return getInstance().createUserProfile(credential, ors);
    }
}
