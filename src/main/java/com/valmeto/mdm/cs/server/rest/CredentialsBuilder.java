/*
 * Turns an incoming HTTP request, optionally with its SOAP envelope, into a Credentials object
 * holding a username with either a password or a security payload. build is the entry point and
 * picks one source in a fixed order: a WS-Security BinarySecurityToken in the SOAP header, then
 * the X-MDM-Session-ID header, then the auth cookies, then the X-MDM-AUTH-PAYLOAD or Basic
 * Authorization header. Each source has its own parser, and several of them split a value on a
 * delimiter and Base64- or hex-decode the secret. Session lookups go through a static
 * MDMSessionManager that every caller shares and that is resolved lazily.
 */
package com.valmeto.mdm.cs.server.rest;

import com.torsanor.cmx.server.MDMSessionException;
import com.torsanor.cmx.server.MDMSessionManager;
import com.torsanor.cmx.server.ServerCache;
import com.torsanor.util.AppProperties;
import com.torsanor.util.StringUtil;
import com.torsanor.util.base64.Base64;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.sam.SecurityCredential;
import com.quanotro.sif.client.CertificateHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.Text;

import org.apache.axis.message.MessageElement;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.types.HexBinary;
import org.apache.axis.utils.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Node;

/**
 * helper class for extracting user credentials out of incoming requests
 * 
 */
public class CredentialsBuilder {
	private static final Logger LOG = Logger.getLogger(CredentialsBuilder.class);

	/**
	 * Quote character that may wrap cookie values. It is stripped from both ends before parsing,
	 * and on one app server type from the start of the username as well.
	 */
	private static final char FIRST_COOKIE_CHAR = '"';

	private static final String AUTH_PAYLOAD_COOKIE = "auth_payload";

	private static final String AUTH_HASH_COOKIE = "auth_hash_cookie";
	
	public static final String MDM_SESSION_COOKIE = "mdmsessionid";
	public static final String MDM_SESSION_SECURITY_PAYLOAD_PREFIX = "mdm.session.id|";
	public static final String MDM_SESSION_HEADER = "X-MDM-Session-ID";

	private static final String AUTH_CUSTOM_SECURITY_PAYLOAD = "auth_custom_security_payload";

	/**
	 * Separator between username and secret in hash-cookie and custom SOAP payload values, as in
	 * user===secret. String.split treats it as a regex, but it contains no special characters.
	 */
	private static final String COOKIE_DELIMETER = "===";

	private static final String AUTHORIZATION_HEADER_NAME = "Authorization";

	private static final String BASIC_AUTH_METHOD_NAME = "BASIC";

	/**
	 * Length of the "Basic " prefix including its trailing space, so the substring after it is the
	 * Base64 token.
	 */
	private static final int BASIC_AUTH_MARKER_NAME_LENGTH = 6;
	
	/**
	 * Splits the decoded Basic credentials at the first occurrence only, so a password may itself
	 * contain colons.
	 */
	public static final char DELIMETER = ':';
	
	private static final String WSS_WSSECURITY_NAMESPACEURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	private static final String SECURITY_LOCALPART = "Security";
	private static final String BINARY_SECURITY_TOKEN_LOCALPART = "BinarySecurityToken";
	
	/**
	 * Shared by every caller. It stays null until it is set explicitly or first resolved from
	 * ServerCache.
	 */
	private static MDMSessionManager mdmSessionManager = null;

	public static void setMDMSessionManager (MDMSessionManager mgr) {
		mdmSessionManager = mgr;
	}
	
	public static MDMSessionManager getMdmSessionManager() {
		// A manager injected through setMDMSessionManager takes precedence, because the
		// ServerCache lookup only happens while the field is still null.
		if (null == mdmSessionManager) {
			mdmSessionManager = ServerCache.getMDMSessionManager();
		}
		return mdmSessionManager;
	}
	
	/**
	 * Gets the cookie with the specified name from the given request.
	 * 
	 * @param request
	 * @param cookieName
	 * @return
	 */
	private static Cookie getCookieByName(HttpServletRequest request, String cookieName) {
		Cookie result = null;
		// getCookies returns null when the request carries no cookies. Otherwise the first cookie
		// whose name matches exactly wins.
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals(cookieName)) {
					result = cookie;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Checks if the given request has the auth hash cookie header.
	 * 
	 * @param request
	 * @return
	 */
	private static boolean isAuthHashCookie(HttpServletRequest request) {
		return getCookieByName(request, AUTH_HASH_COOKIE) != null;
	}

	/**
	 * Checks if the given request has the auth payload cookie header.
	 * 
	 * @param request
	 * @return
	 */
	private static boolean isPayloadAuth(HttpServletRequest request) {
		return getCookieByName(request, AUTH_PAYLOAD_COOKIE) != null;
	}

	private static boolean isMDMSessionAuth(HttpServletRequest request) {
		return getCookieByName(request, MDM_SESSION_COOKIE) != null;
	}

	/**
	 * Reads the text of the WS-Security BinarySecurityToken from the SOAP header, if present.
	 */
	private static String getSoapPayload(SOAPEnvelope reqEnv) throws RestAuthenticationException {
		try {
			// Each missing step returns null rather than failing, so build falls back to the HTTP
			// session header, cookies and headers.
			if (reqEnv == null) {
				return null;
			}
			
			SOAPHeader soapHeader = reqEnv.getHeader();
			if (soapHeader == null) {
				return null;
			}
	
			SOAPHeaderElement securityElement = null;
			Iterator iterator1 = soapHeader.getChildElements(
					reqEnv.createName(SECURITY_LOCALPART, "wsse", WSS_WSSECURITY_NAMESPACEURI));
			// Only the first Security header element is examined.
			if (iterator1 != null && iterator1.hasNext()) {
				securityElement = (SOAPHeaderElement) iterator1.next();
			}
			if (securityElement == null) {
				return null;
			}
	
			MessageElement binarySecurityToken = null;
			Iterator iterator2 = securityElement.getChildElements(
					reqEnv.createName(BINARY_SECURITY_TOKEN_LOCALPART, "wsse", WSS_WSSECURITY_NAMESPACEURI));
			// Only the first BinarySecurityToken is read. Its first child is cast to a text node
			// holding the prefixed value that getCredentialsFromSoap parses.
			if (iterator2 != null && iterator2.hasNext()) {
				binarySecurityToken = (MessageElement) iterator2.next();
			}
			if (binarySecurityToken == null) {
				return null;
			}
			
			String result = null;
			Node firstChild = binarySecurityToken.getFirstChild();
			if (firstChild != null) {
				result = ((Text)firstChild).getValue();
			}
			return result;
		}
		catch (SOAPException ex) {
			throw new RestAuthenticationException("SIP-50201", "auth_hash_cookie was not found in SOAP Header");
		}
	}

	/**
	 * extracts credentials from the first auth cookie found in the request
	 * 
	 * @param request
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private static Credentials getCredentialsFromCookie(HttpServletRequest request)
			throws UnsupportedEncodingException, RestAuthenticationException {
		Credentials credentials = null;

		Cookie payloadCookie = getCookieByName(request, AUTH_PAYLOAD_COOKIE);
		Cookie authHashCookie = getCookieByName(request, AUTH_HASH_COOKIE);
		Cookie securityPayLoadCookie = getCookieByName(request, "auth_security_payload");

		// Precedence when several auth cookies are present is payload, then hash, then security
		// payload, then MDM session. If none is found, the result is null.
		if (payloadCookie != null) {
			return getCredentialsByPayload(payloadCookie.getValue());
		} else if (authHashCookie != null) {
			return getCredentialsByUserPassword(authHashCookie.getValue());
		} else if (securityPayLoadCookie != null) {
			// This path uses the REST parser, so the security payload from this cookie is never
			// decrypted.
			return getCredentialsBySecurityPayloadRest(securityPayLoadCookie.getValue());
		} else {
			Cookie mdmSessionCookie = getCookieByName(request, MDM_SESSION_COOKIE);
			if (mdmSessionCookie != null) {
				return getCredentialsByMDMSession(mdmSessionCookie.getValue());
			}
		}
		return credentials;
	}
	
	private static Credentials getCredentialsByMDMSession(String sessionId) throws UnsupportedEncodingException, RestAuthenticationException {
		try {
			// Reads the SecurityCredential stored under the session's "SecurityCredentials"
			// attribute. A stored password takes priority; otherwise the stored payload is used.
			SecurityCredential sc = (SecurityCredential)	
				getMdmSessionManager().getSessionAttribute(sessionId, "SecurityCredentials");
			Credentials result;
			if (sc.getPassword() != null) {
				result = new Credentials(sc.getUsername(), sc.getPassword());
			} else {
				result = new Credentials(sc.getUsername(), sc.getPayload());
			}
			return result;
		} catch (MDMSessionException e) {
			LOG.error("Error getting Security Credentials from a MDM session storage", e);
			throw new RestAuthenticationException("SIP-50201", "Session ID is invalid.");
		}
	}

	private static Credentials getCredentialsFromSoap(String soapPayload) throws RestAuthenticationException,
			UnsupportedEncodingException {
		// Each branch strips the matching name plus one separator character. The hash and payload
		// forms also drop the first and last character, so auth_payload="abc" becomes "abc" and
		// then abc.
		if (soapPayload.startsWith(AUTH_HASH_COOKIE)) {
			soapPayload = soapPayload.substring(AUTH_HASH_COOKIE.length() + 1);
			soapPayload = soapPayload.substring(1, soapPayload.length() - 1);

			return getCredentialsByUserPassword(soapPayload);
		} else if (soapPayload.startsWith(AUTH_PAYLOAD_COOKIE)) {
			soapPayload = soapPayload.substring(AUTH_PAYLOAD_COOKIE.length() + 1);
			soapPayload = soapPayload.substring(1, soapPayload.length() - 1);

			return getCredentialsByPayload(soapPayload);
		} else if (soapPayload.startsWith("auth_security_payload")) {
			soapPayload = soapPayload.substring("auth_security_payload".length() + 1);
			
			return getCredentialsBySecurityPayload(soapPayload);
		} else if (soapPayload.startsWith(AUTH_CUSTOM_SECURITY_PAYLOAD)) {
			soapPayload = soapPayload.substring(AUTH_CUSTOM_SECURITY_PAYLOAD.length() + 1);
			
			return getCredentialsByCustomSecurityPayload(soapPayload);
		} else {
			throw new RestAuthenticationException("SIP-50201",
					"Could not get credentials for SOAP. Security payload format might be incorrect.");
		}
	}

	/**
	 * extracts credentials from cookie with auth hash
	 * 
	 * @param cookie
	 * @return
	 */
	private static Credentials getCredentialsByUserPassword(String cookie) {
		// Expects user===secret, where the secret is Base64 text. The decoded bytes are read as
		// UTF-8 and then decrypted with the hub private key to give the password.
		cookie = removeQuotesFromStartAndEndOfCookie(cookie);
		String[] cookieValue = cookie.split(COOKIE_DELIMETER);
		String password = new String(Base64.decode(cookieValue[1]), StandardCharsets.UTF_8);
		password = StringUtil.decryptWithHubPrivateKey(password);
		String userName = cookieValue[0];
		// For the app server type compared here, a leading quote left on the username is removed.
		// This happens when the value did not also end in a quote, so "user===abc yields the
		// username user.
		if ("weblogic".equalsIgnoreCase(AppProperties.getInstance().getProperty("cmx.appserver.type"))
				&& (FIRST_COOKIE_CHAR == userName.charAt(0))) {
			userName = userName.substring(1);
		}
		return new Credentials(userName, password);
	}

	/**
	 * Returns cookie with removed FIRST_COOKIE_CHAR if it was in cookie at
	 * start and in end.
	 * 
	 * @param cookie
	 * @return correct cookie value
	 */
	private static String removeQuotesFromStartAndEndOfCookie(String cookie) {
		// Quotes are stripped only when both ends are quotes and the value has at least two
		// characters. So "" becomes empty and a lone quote is left unchanged.
		if ((cookie != null) && (cookie.length() >= 2) && (cookie.charAt(0) == FIRST_COOKIE_CHAR)
				&& (cookie.charAt(cookie.length() - 1) == FIRST_COOKIE_CHAR)) {
			cookie = cookie.substring(1, cookie.length() - 1);
		}
		return cookie;
	}

	/**
	 * extracts credentials from cookie with payload
	 * 
	 * @param payloadCookie
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private static Credentials getCredentialsByPayload(String payloadCookie) throws UnsupportedEncodingException {
		// The cookie value is URL-decoded before Base64 decoding, and the decoded bytes are handed
		// to Credentials as they are.
		byte[] payload = Base64.decode(URLDecoder.decode(payloadCookie, "UTF-8"));
		return new Credentials(payload);
	}

	private static Credentials getCredentialsBySecurityPayload(String payload) throws UnsupportedEncodingException, RestAuthenticationException {
		// CertificateHelper's delimiter is used as a regex by String.split. Only the first two
		// parts are used; anything after them is ignored.
		String [] splitted = payload.split(CertificateHelper.AUTH_SECURITY_PAYLOAD_DELIMETER);
		
		if (splitted != null) {
			if ( splitted.length > 1 ) {
				String originalPayload = null;
				try {
					// The second part is Base64-decoded using the platform charset and then
					// decrypted with the hub private key. A null result falls back to the raw
					// second part.
					originalPayload = StringUtil.decryptWithHubPrivateKey(new String(Base64.decode(splitted[1])));
					if(originalPayload == null) {
						originalPayload = splitted[1];
					}
			        return new Credentials(splitted[0], originalPayload.getBytes());
				} catch (SipRuntimeException e) {
					// payload was not encrypted with the hub key; use it as is
					if(e.getErrorCode().equals("SIP-09131")) {
						originalPayload = splitted[1];
						return new Credentials(splitted[0], originalPayload.getBytes());
					}
					throw e;
				}
			}
		}
		// Reached when the value has no delimiter or nothing after it.
		throw new RestAuthenticationException(
				"SIP-50201", "Rest Request Payload should contain username===security_payload");
	}

	private static Credentials getCredentialsBySecurityPayloadRest(String payload) throws UnsupportedEncodingException, RestAuthenticationException {
		// Same split as the SOAP form but with the REST delimiter and no decryption. The second
		// part's bytes use the platform default charset.
		String [] splitted = payload.split(CertificateHelper.AUTH_SECURITY_REST_PAYLOAD_DELIMETER);
		
		if (splitted != null) {
			if ( splitted.length > 1 ) {
				String originalPayload = splitted[1];
			        return new Credentials(splitted[0], originalPayload.getBytes());
			}
		}
		throw new RestAuthenticationException(
				"SIP-50201", "Rest Request Payload should contain username===security_payload");
	}

	private static Credentials getCredentialsByCustomSecurityPayload(String soapPayload) throws UnsupportedEncodingException,
			RestAuthenticationException {
		// split drops trailing empty parts, so user=== yields one part and is rejected. By
		// contrast, ===0A0B yields a null username and the bytes 0x0A and 0x0B from the hex
		// payload.
		String[] splitted = soapPayload.split(COOKIE_DELIMETER);

		if (splitted != null && splitted.length > 1) {
			String originalPayload = splitted[1];
			return new Credentials(StringUtil.isEmpty(splitted[0]) ? null : splitted[0], new HexBinary(originalPayload).getBytes());
		}
		throw new RestAuthenticationException("SIP-50201",
				"Rest Request Payload should contain username===security_payload");
	}

	/**
	 * extracts username/password or security payload from request headers
	 * 
	 * @param request
	 * @return
	 * @throws RestAuthenticationException
	 */
	public static Credentials getCredentialsFromHeader(HttpServletRequest request)
			throws RestAuthenticationException, UnsupportedEncodingException {
		// The X-MDM-AUTH-PAYLOAD header takes priority over Authorization. Its value loses the
		// auth_security_payload name and one separator character before parsing.
		if (hasSecurityPayLoadHeader(request)) {
			String token = request.getHeader(AUTHORIZATION_BY_SECURITY_PAYLOAD_HEADER_NAME)
					.substring("auth_security_payload".length() + 1);
			return getCredentialsBySecurityPayloadRest(token);
		}
		String auth = request.getHeader(AUTHORIZATION_HEADER_NAME);
		if (StringUtils.isEmpty(auth)) {
			throw new RestAuthenticationException("SIP-50201", request);
		} else if (!auth.toUpperCase().startsWith(BASIC_AUTH_METHOD_NAME)) {
			throw new RestAuthenticationException("SIP-50202", request);
		} else {

			// For example, Basic followed by the Base64 of user:pa:ss yields username user and
			// password pa:ss, split at the first colon.
			String userpassEncoded = auth.substring(BASIC_AUTH_MARKER_NAME_LENGTH);
			String userAndPassDecoded = new String(Base64.decode(userpassEncoded));

			// A decoded value with no colon cannot be split into a user and a password.
			if (StringUtils.isEmpty(userAndPassDecoded) || userAndPassDecoded.indexOf(DELIMETER) < 0) {
				throw new RestAuthenticationException("SIP-50203", request);
			} else {
				return new Credentials(userAndPassDecoded.substring(0, userAndPassDecoded.indexOf(DELIMETER)),
						userAndPassDecoded.substring(userAndPassDecoded.indexOf(DELIMETER) + 1));
			}
		}
	}

	private static final String AUTHORIZATION_BY_SECURITY_PAYLOAD_HEADER_NAME = "X-MDM-AUTH-PAYLOAD";

	private static boolean hasSecurityPayLoadHeader(HttpServletRequest request) {
		return request.getHeader(AUTHORIZATION_BY_SECURITY_PAYLOAD_HEADER_NAME) != null;
	}

	public static Credentials build(HttpServletRequest request, SOAPEnvelope reqEnv) throws RestAuthenticationException, UnsupportedEncodingException {
		Credentials result = null;

		// A parser that fails throws instead of falling through to the next source, so a malformed
		// SOAP token blocks the header and cookie paths.
		String soapPayload = getSoapPayload(reqEnv);
		if (soapPayload != null) {
			result = getCredentialsFromSoap(soapPayload);
		} else {
			if (isMdmSessionHeaderAuth(request)) {
				result = getCridentialsFromMDMSessionHeader(request);
			} else {
				// The cookie path is chosen if any of the four auth cookies exists.
				// getCredentialsFromCookie then applies its own precedence among them.
				if (isPayloadAuth(request) || isAuthHashCookie(request) || isMDMSessionAuth(request)
						|| isSecurityPayLoadAuth(request)) {
					result = getCredentialsFromCookie(request);
				} else {
					result = getCredentialsFromHeader(request);
				}
			}
		}
		
		return result;
	}

	private static boolean isSecurityPayLoadAuth(HttpServletRequest request) {
		Cookie requestCookie = getCookieByName(request, "auth_security_payload");
		
		return requestCookie != null ;
	}

	private static Credentials getCridentialsFromMDMSessionHeader(HttpServletRequest request)
			throws UnsupportedEncodingException, RestAuthenticationException {
		String headerValue = request.getHeader(MDM_SESSION_HEADER);
		return getCredentialsByMDMSession(headerValue);
	}

	private static boolean isMdmSessionHeaderAuth(HttpServletRequest request) {
		// An empty header counts as absent, so the cookie and Authorization paths still apply.
		return !StringUtils.isEmpty(request.getHeader(MDM_SESSION_HEADER));
	}
}
