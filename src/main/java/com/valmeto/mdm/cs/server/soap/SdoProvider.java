/*
 * Serves SDO-based composite service operations as plain XML messages inside SOAP envelopes.
 * processMessage takes the first SOAP body element and pulls the ORS id from the target service
 * name. It builds a CallContext from the request credentials and parses the XML into an SDO root
 * object with the client's helper context. It hands that object to a CompositeServiceClient and
 * writes the returned DataObject back as the response body. Any failure is turned into a SOAP
 * Fault with an HTTP status. getCompositeServiceClient supplies a new client for each message.
 */
package com.valmeto.mdm.cs.server.soap;

import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.api.CompositeServiceException;
import com.valmeto.mdm.cs.api.DataObjectWrapper;
import com.valmeto.mdm.cs.client.CompositeServiceClient;
import com.valmeto.mdm.cs.client.LocalEjbCompositeServiceClient;
import com.valmeto.mdm.cs.server.rest.Credentials;
import com.valmeto.mdm.cs.server.rest.CredentialsBuilder;
import com.valmeto.mdm.cs.server.rest.RestAuthenticationException;
import com.quanotro.common.SipErrorCoded;
import com.quanotro.common.util.StringUtil;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;
import commonj.sdo.helper.XMLDocument;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.message.MessageElement;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.providers.java.MsgProvider;
import org.apache.axis.transport.http.HTTPConstants;
import org.apache.log4j.Logger;
import org.eclipse.persistence.exceptions.SDOException;

/**
 * Simple provider that can process plain XML messages of SDO-based services.
 */
public class SdoProvider extends MsgProvider {//NOPMD

	private static final Logger LOGGER = Logger.getLogger(SdoProvider.class);
	private static final long serialVersionUID = 1L;
	// Match paths like this: http://localhost:8080/cmx/services/BEServices/dab68775addaa5abc7065b2a335b086a
	private static final Pattern PATTERN = Pattern.compile("BEServices/(?<orsId>.*)");
	/**
	 * SOAP 1.1 envelope namespace, used for the Fault, faultcode, faultstring and detail elements
	 * that are built by hand in the error path.
	 */
	private static final String SOAPENV = "http://schemas.xmlsoap.org/soap/envelope/";

	@Override
	public void processMessage(MessageContext msgContext, SOAPEnvelope reqEnv, SOAPEnvelope resEnv, Object obj) throws AxisFault, SOAPException {//NOPMD
		// the first body element is the request of the service operation
		@SuppressWarnings("unchecked")
		Vector<MessageElement> bodyElements = reqEnv.getBodyElements();
		// Only the first body element is processed; any further body elements are ignored.
		if (!bodyElements.isEmpty()) {
			MessageElement element = bodyElements.get(0);
			if (element != null) {
				String targetService = msgContext.getTargetService();
				Matcher matcher = PATTERN.matcher(targetService);
				// matches() needs the whole target service name to fit, so it must begin with
				// "BEServices/"; everything after that becomes the ORS id, e.g.
				// "BEServices/abc123" gives "abc123", and "BEServices/" alone gives an empty id.
				if (matcher.matches()) {
					HelperContext helperContext = null;
					try {
						String orsId = matcher.group("orsId");
						HttpServletRequest httpRequest = (HttpServletRequest) msgContext.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);

						Credentials credentials = CredentialsBuilder.build(httpRequest, reqEnv);

						final CallContext callContext;
						// A credentials payload, when present, takes precedence over the password
						// for building the call context.
						if (credentials.getPayload() != null) {
							callContext = new CallContext(orsId, credentials.getUsername(), credentials.getPayload());
						} else {
							callContext = new CallContext(orsId, credentials.getUsername(), credentials.getPassword());
						}
						CompositeServiceClient compositeServiceClient = getCompositeServiceClient();
						byte[] payloadByte = callContext.getPayload();
						// The client is asked to generate a security token only when the call
						// context carries no payload bytes (null or zero length); otherwise the
						// existing payload is used as is.
						if (null == payloadByte || payloadByte.length == 0) {
							compositeServiceClient.setGenerateSecurityToken(true);
						} else {
							compositeServiceClient.setGenerateSecurityToken(false);
						}
						// get the helper context
						helperContext = compositeServiceClient.getHelperContext(callContext);

						XMLDocument xmlDocument;
						// If the first parse fails with an SDOException, the schemas are reloaded
						// into the same helper context and the parse is retried once; if the retry
						// fails too, both errors are logged and the original SDOException is
						// rethrown to the outer catch, which answers with a fault.
						try {
							// Extract and convert the SOAP body into an SDO request message
							xmlDocument = helperContext.getXMLHelper().load(element.getAsString());
						} catch (SDOException e) {
							// try to reload XSDs
							compositeServiceClient.loadSchemas(callContext);
							try {
							xmlDocument = helperContext.getXMLHelper().load(element.getAsString());
							} catch (Exception e1) {
								LOGGER.error("XSD reload didn't help: " + e1.getMessage(), e1);
								LOGGER.error("Can;t parse input document: " + e.getMessage(), e);
								throw e;
							}
						}
						DataObject rootObject = xmlDocument.getRootObject();

						DataObject result = compositeServiceClient.process(callContext, rootObject);

						// Receives the result message as an DataObject
						String save;
						// The result is serialized under a root element in its type's namespace,
						// named after the type with a lower-case first letter, e.g. type
						// "ListCOReturn" gives element "listCOReturn".
						save = helperContext.getXMLHelper().save(result, result.getType().getURI(), StringUtil.firstCharToLowerCase(result.getType().getName()));
						// convert it to SOAP body
						resEnv.addBodyElement(new SOAPBodyElement(new ByteArrayInputStream(save.getBytes(StandardCharsets.UTF_8))));
					} catch (Exception e) {
						// Every exception from the block above ends up here and becomes a SOAP
						// Fault in the response body instead of propagating; the HTTP status is
						// set directly on the servlet response.
						LOGGER.debug(e.getMessage(), e);
						//write exception to http response
						HttpServletResponse servletResponse = (HttpServletResponse) msgContext.getProperty(HTTPConstants.MC_HTTP_SERVLETRESPONSE);
						String faultCode;
						// Authentication failures answer 401 with a Basic challenge and fault code
						// "Server.Unauthorized"; all other failures answer 500 with fault code
						// "Server".
						if (e instanceof RestAuthenticationException) {
							faultCode = "Server.Unauthorized";
							servletResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
							servletResponse.addHeader("WWW-Authenticate", "BASIC realm=\"CS REST Services\"");
						} else {
							faultCode = "Server";
							servletResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						}
						SOAPBodyElement soapFaultElement = new SOAPBodyElement(new QName(SOAPENV, "Fault"));
						soapFaultElement.addChildElement(new SOAPBodyElement(new QName(SOAPENV, "faultcode"), faultCode));
						soapFaultElement.addChildElement(new SOAPBodyElement(new QName(SOAPENV, "faultstring"), e.getLocalizedMessage()));
						String errorCode = null;
						String localizedMessage = null;
						DataObjectWrapper details = null;
						// SipErrorCoded is checked first, so an exception that is also a
						// CompositeServiceException takes this branch and carries no details.
						if (e instanceof SipErrorCoded) {
							SipErrorCoded sipErrorCoded = (SipErrorCoded) e;
							errorCode = sipErrorCoded.getErrorCode();
							localizedMessage = sipErrorCoded.getLocalizedMessage();
						} else if (e instanceof CompositeServiceException) {
							CompositeServiceException compositeServiceException = (CompositeServiceException) e;
							errorCode = compositeServiceException.getErrorCode();
							localizedMessage = compositeServiceException.getLocalizedMessage();
							details = compositeServiceException.getDetails();
						}
						// The CsFault detail is added only when both an error code and a message
						// are known; the details payload also needs helperContext, which is null
						// if the failure happened before the helper context was obtained.
						if (errorCode != null && localizedMessage != null) {
							SOAPElement detailElement = new SOAPBodyElement(new QName(SOAPENV, "detail"));
							SOAPElement csFault = new SOAPBodyElement(new QName("urn:cs-base.informatica.mdm", "CsFault"));
							csFault.addChildElement(new SOAPBodyElement(new QName("urn:cs-base.informatica.mdm", "errorCode"), errorCode));
							csFault.addChildElement(new SOAPBodyElement(new QName("urn:cs-base.informatica.mdm", "errorMessage"), localizedMessage));
							if (details != null && helperContext != null) {
								DataObject dataObject = details.getDataObject(helperContext);
								String detailsXml = helperContext.getXMLHelper().save(dataObject, "urn:cs-base.informatica.mdm", "details");
								csFault.addChildElement(new SOAPBodyElement(new ByteArrayInputStream(detailsXml.getBytes(StandardCharsets.UTF_8))));
							}
							detailElement.addChildElement(csFault);
							soapFaultElement.addChildElement(detailElement);
						}
						resEnv.addBodyElement(soapFaultElement);
					}
					// Both success and fault end here; the AxisFault below is reached only when
					// the body is empty, its first element is null or the target service name does
					// not match.
					return;
				}
			}
		}
		throw new AxisFault("Can't find operation in request");
	}

	/**
	 * @return LocalEjbCompositeServiceClient instance
	 */
	public CompositeServiceClient getCompositeServiceClient() {
		// Each call builds a new client with empty configuration, so the token flag set in
		// processMessage is never shared between messages.
		Properties configProperties = new Properties();
		return new LocalEjbCompositeServiceClient(configProperties);
	}
}
