/*
 * Builds StepContextImpl instances for four kinds of caller: a job starter, a REST request, a job
 * worker and a task-creation daemon. Each path resolves the ORS, loads MrmRepository metadata and
 * an SDO helper context, wraps a CallContext in a SifImpl, and supplies a UserProfile and an
 * administrator flag. The paths differ in where identity comes from. The job starter reuses the
 * thread's SAManager profile. REST reads the credentials and the stored user record. The worker
 * uses caller-given values, and the daemon acts as the user named admin. Connection data, and for
 * REST the HTTP request, are set after construction.
 */
package com.valmeto.mdm.cs.server.invoker;

import com.torsanor.cmx.server.datalayer.AbstractConnectionData;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.torsanor.cmx.server.datalayer.repository.security.ReposSamRole;
import com.torsanor.cmx.server.datalayer.repository.security.ReposUser;
import com.torsanor.cmx.server.interact.InteractUtil;
import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.api.CompositeServiceException;
import com.valmeto.mdm.cs.client.CompositeServiceClient;
import com.valmeto.mdm.cs.server.HelperContextAware;
import com.valmeto.mdm.cs.server.rest.Credentials;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.common.SipException;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.UserProfile;
import com.quanotro.sam.common.SAManager;

import commonj.sdo.helper.HelperContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.Validate;
import org.eclipse.persistence.sdo.helper.SDOHelperContext;

public class StepContextFactory {

    /**
     * The administrator flag is taken from the caller as given, and the profile is whatever
     * SAManager has bound to the current thread.
     */
    public static StepContext createStepContextForJobStarter(String orsId, String userName, boolean isAdministrator)
            throws SipException {
        ReposDatabase database = ReposDatabase.getDatabaseById(orsId, false);
        // A missing database becomes a SipException carrying the orsId before any connection is
        // requested.
        if (database == null) {
            throw new SipException("SIP-10068", orsId, String.format("Database %s is not found", orsId), null);
        }
        ConnectionData connectionData = database.getConnection();
        MrmRepository mrmRepository = MetaDataUtils.getMrmRepository(connectionData);
        SDOHelperContext helperContext = new HelperContextAware().getSDOHelperContext(orsId, mrmRepository);
        // Casting null to String fixes which CallContext constructor overload receives it, so no
        // password or payload is passed.
        CallContext ctx = new CallContext(orsId, userName, (String) null);
        Sif sifImpl = new SifImpl(ctx);
        UserProfile profile = SAManager.getThreadLocalUserProfile();
        StepContextImpl stepContextImpl = new StepContextImpl(helperContext, sifImpl, orsId, mrmRepository, profile,
                isAdministrator);
        // Connection data is not a constructor argument, so without this call getConnectionData on
        // the result would return null.
        stepContextImpl.setConnectionData(connectionData);
        return stepContextImpl;
    }

    public static StepContextImpl createStepContextForRest(String orsId, Credentials credentials,
            HttpServletRequest request) throws SipException {
        String username = credentials.getUsername();
        ReposUser reposUser = ReposUser.getUser(username);
        ReposDatabase database = ReposDatabase.getDatabaseById(orsId, false);
        if (database == null) {
            throw new SipException("SIP-10068", orsId, String.format("Database %s is not found", orsId), null);
        }
        ConnectionData connectionData = database.getConnection();
        // The user is bound to the connection before the role and metadata lookups that take this
        // connection.
        connectionData.setConnectedUser(reposUser);

        UserProfile userProfile = new UserProfile();
        userProfile.setUsername(username);
        // Keys and names come from the same role list in the same order, so they stay aligned: two
        // roles give two keys and two names, index for index.
        List<ReposSamRole> samRoles = ReposSamRole.getRolesForUser(connectionData, reposUser);
        userProfile.setUserRoles(samRoles.stream().map(ReposSamRole::getPrimaryKey).collect(Collectors.toList()));
        userProfile.setUserRoleNames(samRoles.stream().map(ReposSamRole::getName).collect(Collectors.toList()));

        MrmRepository mrmRepository = MetaDataUtils.getMrmRepository(connectionData);
        SDOHelperContext helperContext = new HelperContextAware().getSDOHelperContext(orsId, mrmRepository);

        CallContext ctx;
        // A non-null payload takes precedence, and the password is passed only when there is no
        // payload.
        if (credentials.getPayload() != null) {
            ctx = new CallContext(orsId, credentials.getUsername(), credentials.getPayload());
        } else {
            ctx = new CallContext(orsId, credentials.getUsername(), credentials.getPassword());
        }
        StepContextImpl stepContextImpl = new StepContextImpl(helperContext, new SifImpl(ctx), orsId, mrmRepository,
                userProfile, reposUser.isAdministrator());
        stepContextImpl.setConnectionData(connectionData);
        // Only this factory path stores an HTTP request, so contexts from the other paths return
        // null from getHttpRequest.
        stepContextImpl.setHttpRequest(request);
        return stepContextImpl;
    }

    public static StepContextImpl createStepContextForJobWorker(String orsId, String userName, String encryptedDBPassword, List<String> roleNames, boolean isAdministrator)
        throws ReposException {

        // First, get an admin connection
        ReposDatabase db = ReposDatabase.getDatabaseById(orsId);
        // The cast exposes the getters used to rebuild the connection: database type, name, port,
        // URL, properties, id and user name.
        AbstractConnectionData acd = (AbstractConnectionData) db.getConnection();

        // Second, recreate user connection and override with secured secret key
        ConnectionData cd;
        try {
             // Every connection setting is copied from the admin connection except the password,
             // which is replaced by the caller's encryptedDBPassword.
             cd = InteractUtil.createConnectionDataWithEncryptedPassword(acd.getDatabaseType(), db.getHostname(), db.getDatabaseServerName(), 
                acd.getDatabaseName(), acd.getConnectionPort(), acd.getConnectionUrl(), acd.getDatabaseId(), 
                acd.getConnectionProperties(), acd.getDatabaseUserName(), encryptedDBPassword);
        } catch (DataAccessException e) {
            // Wrapping keeps ReposException as the only checked exception this method declares.
            throw new ReposException(e, e.getMessage());
        }
        
        // Validate.notNull throws IllegalArgumentException here when cd is null, before any
        // metadata lookup uses it.
        Validate.notNull(cd);
        MrmRepository repos = MetaDataUtils.getMrmRepository(cd);
        HelperContext helperContext = new HelperContextAware().getSDOHelperContext(orsId, repos);

        UserProfile profile = new UserProfile();
        profile.setUsername(userName);
        // Role names are copied from the caller's list, but role keys are looked up separately for
        // userName, so the two lists are not guaranteed to match in length or order.
        profile.setUserRoleNames(new ArrayList<String>(roleNames));
        profile.setUserRoles(ReposSamRole.getRolesForUser(cd, ReposUser.getUser(userName)).stream()
                    .map(ReposSamRole::getPrimaryKey)
                    .collect(Collectors.toList()));
        CallContext ctx = new CallContext(orsId, userName, (String)null);
        StepContextImpl stepContextImpl = new StepContextImpl(helperContext, new SifImpl(ctx), orsId, repos, profile, isAdministrator);
        stepContextImpl.setConnectionData(cd);
        return stepContextImpl;
    }

    /**
     * The helper context here comes from a CompositeServiceClient call instead of
     * HelperContextAware.
     */
    public static StepContext createStepContextForCreateTaskDaemon(String aOrsId) throws ReposException, CompositeServiceException {
        // Establish admin user and session.
        ReposUser adminUser = ReposUser.getUser("admin");
        MrmRepository repository = MetaDataUtils.getMrmRepository(aOrsId);
        
        // Get SDOHelperContext from call using an ejb client instance of CompositeServiceClient
        String adminUserName = adminUser.getUserName();
        String password  = adminUser.getPassword();
        CallContext callContext = new CallContext(aOrsId, adminUserName, password);
        String username = callContext.getUsername();
        // The prefix applies only to the loadSchemas call: for a non-application user, "admin"
        // becomes "hub/admin", and the plain name is restored afterwards.
        if (!adminUser.isApplicationUser()) {
            callContext.setUsername("hub/" + username);
        }

        Properties props = new Properties();
        props.setProperty("quanotro-client.protocol", "ejb");
        CompositeServiceClient client = CompositeServiceClient.newCompositeServiceClient(props);
        // The encrypted payload for the "loadSchemas" operation must be set on the context before
        // loadSchemas is called with it.
        client.setEncryptedSecurityPayload(callContext, "loadSchemas");
        client.loadSchemas(callContext);

        // Restoring the unprefixed name means getHelperContext and the SifImpl both see the plain
        // user name.
        callContext.setUsername(username);
        HelperContext helperContext = client.getHelperContext(callContext);
        SifImpl sifImpl = new SifImpl(callContext);
        UserProfile userProfile = SAManager.getProfile("admin", aOrsId);
        boolean isAdmin = adminUser.isAdministrator();

        // Unlike the other paths, no connection data is set, so getConnectionData on this context
        // returns null.
        return new StepContextImpl(helperContext, sifImpl, aOrsId, repository, userProfile, isAdmin);
    }

}
