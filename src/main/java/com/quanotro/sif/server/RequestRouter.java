package com.quanotro.sif.server;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.versioning.VersioningUtil;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.sam.SecurityCredential;
import com.quanotro.sam.UserProfile;
import com.quanotro.sam.common.SAManager;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroRequestException;
import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.mrm.AuthenticateRequest;
import com.quanotro.sif.message.mrm.DeleteRequest;
import com.quanotro.sif.message.mrm.GetEffectivePeriodsRequest;
import com.quanotro.sif.message.mrm.GetValidationStatusRequest;
import com.quanotro.sif.message.mrm.PutRequest;
import com.quanotro.sif.message.mrm.GetRequest;
import com.quanotro.sif.message.mrm.GetSearchResultsRequest;
import com.quanotro.sif.message.mrm.SearchQueryRequest;
import com.quanotro.sif.server.mrm.AuthenticateProcessor;
import com.quanotro.sif.server.mrm.DeleteProcessor;
import com.quanotro.sif.server.mrm.GetEffectivePeriodsProcessor;
import com.quanotro.sif.server.mrm.GetValidationStatusProcessor;
import com.quanotro.sif.server.mrm.PutProcessor;
import com.quanotro.sif.server.mrm.GetProcessor;
import com.quanotro.sif.server.mrm.GetSearchResultsProcessor;
import com.quanotro.sif.server.mrm.SearchQueryProcessor;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.apache.log4j.Logger;

/**
 * Routes SIF requests: each request goes to a new instance of the processor registered for its
 * class, on the ORS it names, as the master database registers it. The processor runs in the calling thread,
 * in a transaction of its own unless it joins the caller's, after the user's privileges on the
 * resources it touches have been checked.
 */
public class RequestRouter {

    private static final Logger LOG = Logger.getLogger(RequestRouter.class);

    private static final RequestRouter INSTANCE = new RequestRouter();

    private final Map<Class<? extends QuanotroRequest>, Supplier<? extends RequestProcessorAdaptor>> processors =
            new ConcurrentHashMap<>();

    public static RequestRouter getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the processors of the hub's SIF requests: Delete, Put, GetEffectivePeriods,
     * GetValidationStatus, Authenticate, and the reads Get, SearchQuery and GetSearchResults.
     */
    public static void registerProcessors() {
        RequestRouter router = getInstance();
        router.register(DeleteRequest.class, DeleteProcessor::new);
        router.register(PutRequest.class, PutProcessor::new);
        router.register(GetEffectivePeriodsRequest.class, GetEffectivePeriodsProcessor::new);
        router.register(GetValidationStatusRequest.class, GetValidationStatusProcessor::new);
        router.register(AuthenticateRequest.class, AuthenticateProcessor::new);
        router.register(GetRequest.class, GetProcessor::new);
        router.register(SearchQueryRequest.class, SearchQueryProcessor::new);
        router.register(GetSearchResultsRequest.class, GetSearchResultsProcessor::new);
        router.register(com.quanotro.sif.message.mrm.CleanseRequest.class, com.quanotro.sif.server.mrm.CleanseProcessor::new);
        router.register(com.quanotro.sif.message.hm.UpdateRelationshipRequest.class,
                com.quanotro.sif.server.hm.UpdateRelationshipProcessor::new);
        router.register(com.quanotro.sif.message.hm.DeleteRelationshipRequest.class,
                com.quanotro.sif.server.hm.DeleteRelationshipProcessor::new);
        router.register(com.quanotro.sif.message.mrm.PreviewBvtRequest.class,
                com.quanotro.sif.server.mrm.PreviewBvtProcessor::new);
        router.register(com.quanotro.sif.message.mrm.RemoveMatchedRecordsRequest.class,
                com.quanotro.sif.server.mrm.RemoveMatchedRecordsProcessor::new);
        router.register(com.quanotro.sif.message.mrm.SearchMatchRequest.class,
                com.quanotro.sif.server.mrm.SearchMatchProcessor::new);
    }

    /**
     * Sends requests of the class to new processors from the factory.
     */
    public void register(Class<? extends QuanotroRequest> requestClass, Supplier<? extends RequestProcessorAdaptor> factory) {
        processors.put(requestClass, factory);
    }

    /**
     * Processes the request in a transaction of its own, with the user's privileges checked.
     */
    public QuanotroResponse process(QuanotroRequest request) throws QuanotroRequestException {
        return process(request, true, true);
    }

    /**
     * The same as process(request): there is no EJB container, so every request runs in the
     * calling thread.
     */
    public QuanotroResponse processNonEjb(QuanotroRequest request) throws QuanotroRequestException {
        return process(request);
    }

    /**
     * @param newTransaction true to run the request in a transaction of its own, committed when it
     *        succeeds and rolled back when it fails; false to run it on the caller's connection data
     *        (the thread's, when it is for the request's ORS), in the caller's transaction
     * @param checkSecurity true to refuse the request unless the user has the processor's privilege
     *        on every resource it touches
     * @throws QuanotroRequestException with the SIP error of any failure
     */
    public QuanotroResponse process(QuanotroRequest request, boolean newTransaction, boolean checkSecurity)
            throws QuanotroRequestException {
        RequestTransaction transaction = null;
        boolean succeeded = false;
        try {
            Supplier<? extends RequestProcessorAdaptor> factory = processors.get(request.getClass());
            if (factory == null) {
                throw new SipRuntimeException("SIP-14123", request.getClass().getSimpleName());
            }
            ConnectionData ors = findOrs(request, newTransaction);
            if (newTransaction) {
                transaction = new RequestTransaction(ors);
                ors = transaction.getConnectionData();
            }
            VersioningUtil.setupContext(ors);
            RequestProcessorAdaptor processor = factory.get();
            processor.initialize(ors, request, checkSecurity ? userProfile(request, ors) : null);
            if (checkSecurity) {
                processor.checkAccess();
            }
            QuanotroResponse response = processor.process(request);
            succeeded = true;
            return response;
        } catch (SipRuntimeException e) {
            LOG.debug(e.getMessage(), e);
            throw new QuanotroRequestException(e.getErrorCode(), e.getMessage(), e);
        } catch (ReposException e) {
            throw new QuanotroRequestException(e.getErrorCode(), e.getMessage(), e);
        } catch (RuntimeException e) {
            LOG.error("", e);
            throw new QuanotroRequestException(null, String.valueOf(e), e);
        } finally {
            endTransaction(transaction, succeeded);
        }
    }

    /**
     * Commits the transaction of a request that succeeded, or rolls back that of one that failed; a
     * failed commit fails the request, a failed rollback is only logged, the request having failed.
     */
    private static void endTransaction(RequestTransaction transaction, boolean commit) throws QuanotroRequestException {
        if (transaction != null) {
            try {
                transaction.end(commit);
            } catch (SQLException e) {
                if (commit) {
                    throw new QuanotroRequestException(null, "The request's work was not committed: " + e.getMessage(), e);
                }
                LOG.error("The work of a failed request was not rolled back", e);
            }
        }
    }

    /**
     * @return the connection data of the calling thread when it is for the request's ORS and the
     *         request joins the caller, else that of the request's ORS as the master database
     *         registers it
     * @throws SipRuntimeException SIP-14102 when the ORS is not registered
     */
    private static ConnectionData findOrs(QuanotroRequest request, boolean newTransaction) {
        ConnectionData threadOrs = SAManager.getThreadLocalConnectionData();
        if (!newTransaction && threadOrs != null
                && (request.getOrsId() == null || request.getOrsId().equals(threadOrs.getDatabaseId()))) {
            return threadOrs;
        }
        try {
            return ReposDatabase.getDatabase(request.getOrsId()).getConnection();
        } catch (ReposException e) {
            throw new SipRuntimeException("SIP-14102", request.getOrsId(), null, e);
        }
    }

    private static UserProfile userProfile(QuanotroRequest request, ConnectionData ors) {
        SecurityCredential credential = new SecurityCredential();
        credential.setUsername(request.getUsername());
        credential.setPassword(request.getPassword() == null ? null : request.getPassword().getPassword());
        credential.setDatabaseId(ors.getDatabaseId());
        return SAManager.getInstance().createUserProfile(credential, ors);
    }
}
