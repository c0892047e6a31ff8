package com.valmeto.mdm.cs.steps;

import com.quanotro.common.xml.sdo.SDOUtils;
import com.quanotro.mrm.repository.beans.schema.ExtensionsConfig;
import com.torsanor.cmx.server.datalayer.jaxb.extensionsconfig.ExternalCallElement;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.spi.externalcall.ServicePhase;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;

import java.io.IOException;
import java.io.StringReader;

import org.eclipse.persistence.sdo.SDOConstants;
import org.eclipse.persistence.sdo.SDOType;

/**
 * Calls the external web-service hooks that the repository's extensions configuration names for a
 * phase of a request on a business entity (its externalCall elements), in their order. Each sends
 * the object, or the request's parameters in the phases before the read, to its SOAP operation
 * through CallSOAP; where the phase has an object, the answer, read back in the ORS's types, is the
 * object the next hook and the request go on with.
 */
public class CallExternalWS {

    private final StepContext stepContext;

    public CallExternalWS(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * @param object the entity so far, null in the phases before the read
     * @param parameters the parameters of the request
     * @param phase the phase of the request
     * @param entityName the CO or view the phase runs for
     * @return the entity as the hooks leave it
     */
    @SuppressWarnings("unchecked")
    public <T> T invoke(T object, Object parameters, ServicePhase phase, String entityName)
            throws StepException {
        ExtensionsConfig extensionsConfig = StepHelper.getRepository(stepContext).getExtensionsConfig();
        if (extensionsConfig == null) {
            return object;
        }
        for (ExternalCallElement call : extensionsConfig.findExternalCalls(phase.name(), entityName)) {
            DataObject answer = new CallSOAP(stepContext).call(call.getSoapService(), call.getOperation(),
                    (DataObject) (object != null ? object : parameters));
            if (object != null) {
                // the answer is read as an object of the type sent, whatever its root element
                HelperContext helperContext = stepContext.getHelperContext();
                DataObject options = helperContext.getDataFactory().create(SDOConstants.ORACLE_SDO_URL,
                        SDOConstants.XMLHELPER_LOAD_OPTIONS);
                options.set(SDOConstants.TYPE_LOAD_OPTION, ((DataObject) object).getType());
                String xml = SDOUtils.toString(answer, ((SDOType) answer.getType()).getHelperContext());
                try {
                    object = (T) helperContext.getXMLHelper().load(new StringReader(xml), null, options).getRootObject();
                } catch (IOException e) {
                    throw new StepException(e);
                }
            }
        }
        return object;
    }
}
