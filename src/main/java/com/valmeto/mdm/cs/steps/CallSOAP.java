/*
 * Sends an SDO data object to a named SOAP service and returns the reply as a new SDO data object.
 * Both public entry points lead to one private call. It checks that the repository has an
 * extensions configuration, finds the named service, and builds a DOM request for the operation
 * from the input. It then invokes the service through an invoker made by a shared factory and maps
 * the response back into SDO in a helper context tied to the current thread. The three-argument
 * call uses the step context given to the constructor, which the deprecated no-argument
 * constructor leaves unset.
 */
package com.valmeto.mdm.cs.steps;

import com.google.common.base.Optional;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.xml.sdo.SDOUtils;
import com.quanotro.mrm.repository.beans.schema.ExtensionsConfig;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.SOAPService;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;

import java.io.IOException;
import java.util.Map;

import javax.wsdl.WSDLException;
import javax.xml.soap.SOAPException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.eclipse.persistence.sdo.helper.SDOHelperContext;
import org.w3c.dom.Document;

public class CallSOAP {

    private static final Logger LOGGER = Logger.getLogger(CallSOAP.class);

    /**
     * Keys in the parameter map that the deprecated invoke reads for the service name and the
     * operation name.
     */
    public static final String SOAP_SERVICE = "soapService";
    public static final String OPERATION = "operation";

    /**
     * Set only by the one-argument constructor and read only by the public call; the deprecated
     * invoke takes its own context instead.
     */
    private StepContext stepContext;

    /**
     * @deprecated in favor of {@link #CallSOAP(StepContext)}
     */
    @Deprecated
    public CallSOAP() {
    }

    public CallSOAP(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * @deprecated in favor of {@link #call(String, String, DataObject)}
     */
    @Deprecated
    public DataObject invoke(DataObject inputSdo, Map<String, Object> parameters, StepContext stepContext) throws StepException {
        // Both values are cast to String, so a non-String value under either key raises
        // ClassCastException.
        String serviceName = (String) parameters.get(SOAP_SERVICE);
        String operationName = (String) parameters.get(OPERATION);
        return call(inputSdo, stepContext, serviceName, operationName);
    }

    /**
     * Reorders the arguments into the private method's order and supplies the context held since
     * construction.
     */
    public DataObject call(String serviceName, String operationName, DataObject inputSdo) throws StepException {
        return call(inputSdo, this.stepContext, serviceName, operationName);
    }

    private DataObject call(DataObject inputSdo,
                            StepContext stepContext,
                            String serviceName,
                            String operationName) throws StepException {
        try {
            // This repository helper context is used to log the input and to build the request
            // document, but not to map the response.
            HelperContext helperContext = stepContext.getRepository().getHelperContext();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("CallExternalWS input: " + SDOUtils.toString(inputSdo, helperContext));
            }
            MrmRepository mrmRepository = StepHelper.getRepository(stepContext);

            ExtensionsConfig extensionsConfig = mrmRepository.getExtensionsConfig();
            // A missing extensions configuration or an unknown service name stops the call with a
            // StepException before any request is built or sent.
            if (extensionsConfig == null) {
                throw new StepException("EXTENSIONS configuration is not configured.");
            }

            Optional<SOAPService> serviceOptional = extensionsConfig.findSOAPService(serviceName);
            if (!serviceOptional.isPresent()) {
                throw new StepException("SOAP Service '" + serviceName + "' is not found");
            }
            SOAPService soapService = serviceOptional.get();

            // The operation name goes into building the request and is passed again to the
            // invoker, so both must name the same operation.
            Document request = XmlObjectUtil.toDocument(helperContext, inputSdo, operationName);

            SOAPInvoker soapInvoker = SOAPInvokerFactory.getInstance().create(mrmRepository, soapService);
            Document response = soapInvoker.invoke(operationName, request);

            // restricted helper context
            SDOHelperContext threadHelperContext = new SDOHelperContext("Thread-" + Thread.currentThread().getId());
            // The response types are loaded into a context named by the thread id (thread 42 gives
            // "Thread-42"), and reset empties it before mapping.
            threadHelperContext.reset();
            DataObject outputSdo = XmlObjectUtil.toXmlObject(threadHelperContext, response);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("CallExternalWS wsResponse: " + SDOUtils.toString(outputSdo, threadHelperContext));
            }
            return outputSdo;
        } catch (WSDLException | SOAPException | TransformerException | IOException e) {
            throw new StepException(e);
        }
    }

    /**
     * Overridable lookup that delegates to StepHelper; the private call reads StepHelper directly,
     * so overriding this does not change the repository call uses.
     */
    protected MrmRepository getRepository(StepContext stepContext) throws StepException {
        return StepHelper.getRepository(stepContext);
    }
}
