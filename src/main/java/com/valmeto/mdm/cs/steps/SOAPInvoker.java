package com.valmeto.mdm.cs.steps;

import com.google.common.base.Optional;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.xml.dom.DOMUtil;
import com.quanotro.common.xml.wsdl.WSDLUtils;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.SOAPService;
import com.quanotro.mrm.repository.beans.schema.WSDL;

import java.io.IOException;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.ws.Dispatch;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The SOAPInvoker provides a way to invoke web-services.
 * 
 */
public class SOAPInvoker {
	private static final Logger LOGGER = Logger.getLogger(SOAPInvoker.class);

	private Binding binding;

	/**
	 * Built once in the constructor and reused for every invoke, so entries put in its request
	 * context stay between calls.
	 */
	private Dispatch<SOAPMessage> dispatch;

	/**
	 * Parsed once; invoke imports a deep copy into each message, because a node cannot be appended
	 * to another document directly.
	 */
	private Element headerElement;

	/**
	 * Construct an instance of a SOAP Invoker for the given SOAP service
	 * 
	 * @throws WSDLException
	 */
	public SOAPInvoker(MrmRepository repository, SOAPService soapService) throws WSDLException {
		// Generate Qualified names for Service and Port.
		QName serviceName = new QName(soapService.getNamespace(), soapService.getServiceName());
		QName portName = new QName(soapService.getNamespace(), soapService.getPortName());

		// Get the WSDL definition from the repository
		Optional<WSDL> wsdlOptional = repository.getExtensionsConfig().findWSDL(soapService.getWsdl());
		// Guava's Optional.get throws IllegalStateException when the configured WSDL is not found.
		WSDL wsdl = wsdlOptional.get();
		Definition wsdlDefinition = wsdl.getWsdlDefinition();

		// Obtain the service from the WSDL definition
		Service service = wsdlDefinition.getService(serviceName);

		// Find the target port from the wsdl instrument
		Port port = service.getPort(soapService.getPortName());

		// Obtain a reference to the binding
		binding = port.getBinding();

		// Create the JAX WS service
		javax.xml.ws.Service webService = javax.xml.ws.Service.create(serviceName);

		// Add the port for the service interface based on the port endpoint
		webService.addPort(portName, "http://schemas.xmlsoap.org/wsdl/soap/http", soapService.getEndpointAddress());

		// Create the Dispatch
		dispatch = webService.createDispatch(portName, SOAPMessage.class, javax.xml.ws.Service.Mode.MESSAGE);

		// set the header, if necessary
		String soapHeader = soapService.getSoapHeader();
		// A blank header setting means no header is added to requests.
		if (StringUtils.isNotBlank(soapHeader)) {
			Document headerDoc = DOMUtil.createDocument(soapHeader, false, true);
			headerElement = headerDoc.getDocumentElement();
		}

	}

	/**
	 * Invoke the remote operation
	 * 
	 * @param operationName
	 *            name of the operation to invoke
	 * @param requestDoc
	 *            document holding the operation request
	 * @return the content of the response body
	 * @throws SOAPException
	 * @throws StepException
	 * @throws WSDLException
	 */
	public Document invoke(String operationName, Document requestDoc)
			throws SOAPException, StepException, WSDLException {
		// Get the binding operation
		BindingOperation bindingOperation = this.binding.getBindingOperation(operationName, null, null);

		// create the soap message context
		MessageFactory mf = MessageFactory.newInstance("SOAP 1.1 Protocol");
		SOAPMessage message = mf.createMessage();

		SOAPPart part = message.getSOAPPart();

		// Get the SOAP Envelope/Body - setup actual message
		// field
		SOAPEnvelope envelope = part.getEnvelope();
		if (headerElement != null) {
			SOAPHeader header = envelope.getHeader();
			Node node = header.getOwnerDocument().importNode(headerElement, true);
			header.appendChild(node);
		}
		SOAPBody body = envelope.getBody();
		body.addDocument(requestDoc);

		// Configure soap action if needed.
		Map<String, Object> requestContext = dispatch.getRequestContext();

		SOAPOperation soapOperation = (SOAPOperation) WSDLUtils.find(bindingOperation, SOAPOperation.class);
		// The SOAP action is set only when the binding operation declares one; otherwise earlier
		// entries are cleared from the shared request context.
		if (soapOperation != null) {
			requestContext.put("javax.xml.ws.soap.http.soapaction.uri", soapOperation.getSoapActionURI());
			requestContext.put("javax.xml.ws.soap.http.soapaction.use", Boolean.TRUE);
		} else {
			requestContext.remove("javax.xml.ws.soap.http.soapaction.uri");
			requestContext.remove("javax.xml.ws.soap.http.soapaction.use");
		}

		// Must run after the envelope is complete and before writeTo or dispatch so the message
		// reflects its content.
		message.saveChanges();

		if (LOGGER.isDebugEnabled()) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				message.writeTo(baos);
				LOGGER.debug(baos.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		SOAPMessage response = dispatch(message);

		SOAPBody soapBody = response.getSOAPBody();
		return soapBody.extractContentAsDocument();
	}

	/**
	 * The network call is isolated here so a subclass in this package can replace it.
	 */
	SOAPMessage dispatch(SOAPMessage request) {
		return dispatch.invoke(request);
	}
}
