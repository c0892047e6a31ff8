package com.valmeto.mdm.cs.server;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.api.CompositeServiceException;
import com.valmeto.mdm.cs.api.DataObjectWrapper;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.common.SipErrorCoded;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sif.message.QuanotroRequestException;
import com.quanotro.sif.message.mrm.AuthenticateRequest;
import com.quanotro.sif.message.mrm.AuthenticateResponse;
import com.quanotro.sif.server.RequestRouter;

import commonj.sdo.helper.HelperContext;

/**
 * The common ground of the composite-service entry points: logs the caller in, loads the
 * repository of the ORS, and turns failures into the CompositeServiceException the client gets.
 */
public class CompositeServiceAdapter extends HelperContextAware {

    /**
     * Logs the user of the call context in to its ORS, with its password or security payload, as
     * an AuthenticateRequest through the RequestRouter.
     *
     * @throws SipRuntimeException with the SIP error code of the refusal
     */
    protected AuthenticateResponse authenticate(CallContext ctx) {
        AuthenticateRequest request = new AuthenticateRequest();
        request.setOrsId(ctx.getOrsId());
        request.setUsername(ctx.getUsername());
        request.setPassword(ctx.getPassword());
        request.setSecurityPayload(ctx.getPayload());
        try {
            return (AuthenticateResponse) RequestRouter.getInstance().processNonEjb(request);
        } catch (QuanotroRequestException e) {
            throw SipRuntimeException.createAlreadyExternalized(e.getErrorCode(), e.getMessage(), null, e);
        }
    }

    /**
     * @return the connection data of the ORS, as the master database registers it
     * @throws SipRuntimeException SIP-14102 when the ORS is not registered
     */
    protected ConnectionData getConnectionData(String orsId) {
        try {
            return ReposDatabase.getDatabase(orsId).getConnection();
        } catch (ReposException e) {
            throw new SipRuntimeException("SIP-14102", orsId, null, e);
        }
    }

    /**
     * @return the repository of the ORS, as the master database registers it
     * @throws SipRuntimeException SIP-14102 when the ORS is not registered, SIP-14119 when its
     *         repository can't be read
     */
    protected MrmRepository getRepository(String orsId) {
        ReposDatabase database;
        try {
            database = ReposDatabase.getDatabase(orsId);
        } catch (ReposException e) {
            throw new SipRuntimeException("SIP-14102", orsId, null, e);
        }
        try {
            return MetaDataUtils.getMrmRepository(database.getConnection());
        } catch (ReposException e) {
            throw new SipRuntimeException("SIP-14119", orsId, null, e);
        }
    }

    /**
     * @param typeName the type of the request that failed, or null
     * @return the failure with its SIP error code, when it has one
     */
    protected CompositeServiceException createCompositeServiceException(String typeName, Exception e) {
        String errorCode = e instanceof SipErrorCoded ? ((SipErrorCoded) e).getErrorCode() : null;
        return new CompositeServiceException(errorCode, e.getLocalizedMessage(), null, e);
    }

    /**
     * @return the failure of the step with its SIP error code and its details, written with the
     *         types of the helper context
     */
    protected CompositeServiceException createCompositeServiceException(String typeName, StepException e,
            HelperContext helperContext) {
        DataObjectWrapper details = e.getDetails() == null ? null
                : new DataObjectWrapper(helperContext, e.getDetails(), false);
        return new CompositeServiceException(e.getErrorCode(), e.getLocalizedMessage(), details, e);
    }
}
