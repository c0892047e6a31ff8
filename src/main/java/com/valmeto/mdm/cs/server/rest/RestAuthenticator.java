/*
 * Authenticates a REST or SOAP request in three steps: it builds credentials with
 * CredentialsBuilder, sends an AuthenticateRequest through RequestRouter, and can optionally
 * require an administrator. Credential, routing and admin-check failures are rethrown as
 * ServletException.
 */
package com.valmeto.mdm.cs.server.rest;

import com.quanotro.sif.message.Password;
import com.quanotro.sif.message.QuanotroRequestException;
import com.quanotro.sif.message.mrm.AuthenticateRequest;
import com.quanotro.sif.message.mrm.AuthenticateResponse;
import com.quanotro.sif.server.RequestRouter;

import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.axis.message.SOAPEnvelope;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class RestAuthenticator {

    private static final Logger LOGGER = Logger.getLogger(RestAuthenticator.class);

    private EjbClientFactory ejbClientFactory = new EjbClientFactory();

    public Credentials authenticate(HttpServletRequest request) throws UnsupportedEncodingException, ServletException {
        // With no SOAP envelope and no admin check, only cookies and HTTP headers are consulted.
        return authenticate(request, null, false);
    }

    public Credentials authenticate(HttpServletRequest request, SOAPEnvelope reqEnv, boolean adminOnly) throws UnsupportedEncodingException, ServletException {
        Credentials credentials;
        try {
            credentials = CredentialsBuilder.build(request,reqEnv);
        } catch (RestAuthenticationException e) {
            LOGGER.debug(e.getMessage(), e);
            throw new ServletException(e);
        }
        String username = credentials.getUsername();
        String password = credentials.getPassword();
        AuthenticateRequest authenticateRequest = new AuthenticateRequest();

        // An empty password means payload authentication, and the username is sent along only if
        // one is present.
        if(StringUtils.isEmpty(password)) {
            authenticateRequest.setSecurityPayload(credentials.getPayload());
            if (!StringUtils.isEmpty(username)) {
                authenticateRequest.setUsername(username);
            }
        } else {
            authenticateRequest.setUsername(username);
            authenticateRequest.setPassword(new Password(password));
        }


        AuthenticateResponse response;
        try {
            // The orsId request attribute, when non-empty, is copied onto the authentication
            // request.
            String orsId = (String)request.getAttribute("orsId");
            if (!StringUtils.isEmpty(orsId)) {
                authenticateRequest.setOrsId(orsId);
            }
            response = (AuthenticateResponse) RequestRouter.getInstance().processNonEjb(authenticateRequest);

        } catch (QuanotroRequestException e) {
            LOGGER.debug(e.getMessage(), e);
            throw new ServletException(e);
        }
        // This check runs after authentication succeeds, so a valid user who is not an
        // administrator is still rejected here.
        if(adminOnly) {
            if(!response.isAdministrator()) {
                throw new ServletException(new RestAuthenticationException("SIP-50203",
                        request));
            }
        }

        Credentials cred;

        // The returned credentials carry the username reported in the server response rather than
        // the one supplied, together with the original password or payload.
        if (StringUtils.isEmpty(password)) {
            cred = new Credentials(response.getUsername(), credentials.getPayload());
        } else {
            cred = new Credentials(response.getUsername(),  password);
        }

        return cred;
    }

}
