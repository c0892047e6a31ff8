package com.quanotro.sif.server.mrm;

import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.security.ReposUser;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.sam.SecureResource;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.mrm.AuthenticateRequest;
import com.quanotro.sif.message.mrm.AuthenticateResponse;
import com.quanotro.sif.server.RequestProcessorAdaptor;

import java.util.Collections;
import java.util.List;

/**
 * The processor of AUTHENTICATE requests: logs the user in when the master database's
 * C_REPOS_USER holds the user with the password of the request. A security payload would need a
 * login module to read it, and this server has none, so a request without a password is refused.
 */
public class AuthenticateProcessor extends RequestProcessorAdaptor {

    /**
     * Touches no resource, so every user may ask.
     */
    @Override
    protected List<SecureResource> getRequestedResourceList(QuanotroRequest request) {
        return Collections.emptyList();
    }

    @Override
    protected PrivilegeType getPrivilegeType() {
        return PrivilegeType.READ;
    }

    /**
     * @throws SipRuntimeException SIP-50201 when the user is unknown or the password is not the
     *         user's
     */
    @Override
    public QuanotroResponse process(QuanotroRequest request) {
        if (!(request instanceof AuthenticateRequest)) {
            throw new SipRuntimeException("SIP-14123", getRequestName());
        }
        ReposUser user;
        try {
            user = request.getUsername() == null ? null : ReposUser.getUser(request.getUsername());
        } catch (ReposException e) {
            throw new SipRuntimeException("SIP-14110", request.getUsername(), null, e);
        }
        String password = request.getPassword() == null ? null : request.getPassword().getPassword();
        if (user == null || password == null || !password.equals(user.getPassword())) {
            throw new SipRuntimeException("SIP-50201", request.getUsername());
        }
        AuthenticateResponse response = new AuthenticateResponse();
        response.setUsername(user.getUserName());
        response.setOrsId(getConnectionData().getDatabaseId());
        response.setAdministrator(user.isAdministrator());
        return response;
    }
}
