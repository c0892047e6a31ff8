/*
 * Calls a configured SOAP operation as one transformation step: the business entity source is
 * mapped into a request, the service is invoked, and the response is either reported as a status
 * error or mapped onto the target. The constructor reads the transformation's function to find the
 * SOAP service, its WSDL and the operation's request type. It then builds two one-transformation
 * groups, one for the request mapping and one for the response mapping. The transform method uses
 * both groups and the resolved service on every call, so all of that is fixed once at
 * construction.
 */
package com.valmeto.mdm.cs.steps;

import com.google.common.base.Optional;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.ValidationError;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.BENodeGroup;
import com.quanotro.mrm.repository.beans.schema.BENodeTransformation;
import com.quanotro.mrm.repository.beans.schema.CVGroup;
import com.quanotro.mrm.repository.beans.schema.CVInput;
import com.quanotro.mrm.repository.beans.schema.CVOutput;
import com.quanotro.mrm.repository.beans.schema.CVTransformation;
import com.quanotro.mrm.repository.beans.schema.InOut;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.SOAPService;
import com.quanotro.mrm.repository.beans.schema.VirtualInOut;
import com.quanotro.mrm.repository.beans.schema.VirtualTransformation;
import com.quanotro.mrm.repository.beans.schema.WSDL;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.persistence.sdo.helper.SDOHelperContext;
import org.w3c.dom.Document;

public class SoapTransformer extends AbstractTransformer {

  /**
   * Qualified name used to create the request data object; it is the input part's type name, or
   * its element name when no type name is given.
   */
  private QName requestType;
  private SOAPService soapService;
  private String operationName;
  /**
   * Maps the source entity onto the request data object; built by prepareVirtualGroups.
   */
  private CVGroup cvGroup1;
  /**
   * Maps the response data object onto the target entity; built by prepareVirtualGroups.
   */
  private CVGroup cvGroup2;

  public SoapTransformer(
      MrmRepository mrmRepository,
      StepContext stepContext,
      BENodeTransformation transformation,
      SourceQuery sourceQuery)
      throws StepException {
    super(mrmRepository, stepContext, transformation, sourceQuery);
    // Must run before prepareVirtualGroups is not required, but both must finish here because
    // transform reads every field they set.
    prepareService();
    prepareVirtualGroups();
  }

  @SuppressWarnings("unchecked")
  private void prepareService() throws StepException {
    // The function has the form service name, a pipe, then operation name; only the first two
    // pieces are read, so "Crm|getCustomer" gives service "Crm" and operation "getCustomer".
    String function = transformation.getFunction();
    String[] split = function.split("\\|");
    String soapServiceName = split[0];
    operationName = split[1];

    Optional<SOAPService> serviceOptional =
        mrmRepository.getExtensionsConfig().findSOAPService(soapServiceName);

    if (!serviceOptional.isPresent()) {
      throw new StepException("SOAPService " + soapServiceName + " is not found.");
    }

    soapService = serviceOptional.get();
    Optional<WSDL> wsdlOptional =
        mrmRepository.getExtensionsConfig().findWSDL(soapService.getWsdl());

    if (!wsdlOptional.isPresent()) {
      throw new StepException("WSDL " + soapService.getWsdl() + " is not found.");
    }

    WSDL wsdl = wsdlOptional.get();
    Definition definition;
    try {
      definition = wsdl.getWsdlDefinition();
    } catch (WSDLException e) {
      throw new StepException(e);
    }

    // The service is looked up by the configured namespace and service name, and the port by its
    // configured name.
    Service service =
        definition.getService(new QName(soapService.getNamespace(), soapService.getServiceName()));

    Port port = service.getPort(soapService.getPortName());

    BindingOperation bindingOperation1 =
        port.getBinding().getBindingOperation(operationName, null, null);

    Operation operation = bindingOperation1.getOperation();

    // Only the first part of the input message is used to describe the request.
    Part inPart = (Part) operation.getInput().getMessage().getParts().values().iterator().next();

    requestType = inPart.getTypeName();
    if (requestType == null) requestType = inPart.getElementName();
  }

  @Override
  public List<ValidationError> transform(DataObject source, DataObject target)
      throws StepException {
    List<ValidationError> validationErrors = new ArrayList<>();
    try {
      HelperContext helperContext = stepContext.getRepository().getHelperContext();

      // convert BE to xml request
      DataObject inSdo =
              helperContext
                  .getDataFactory()
                  .create(requestType.getNamespaceURI(), requestType.getLocalPart());

      BE2XMLTransformer be2XMLTransformer =
          new BE2XMLTransformer(mrmRepository, new BESourceQuery(), stepContext);
      // Errors from mapping the request are collected, and the SOAP call still goes ahead after
      // them.
      validationErrors.addAll(be2XMLTransformer.transformTree(cvGroup1, source, inSdo));

      // now handle SOAP call
      Document request = XmlObjectUtil.toDocument(helperContext, inSdo, operationName);

      SOAPInvoker soapInvoker = SOAPInvokerFactory.getInstance().create(mrmRepository, soapService);
      Document response = soapInvoker.invoke(operationName, request);

      // now write xml response onto the BE
      SDOHelperContext threadHelperContext =
          new SDOHelperContext("Thread-" + Thread.currentThread().getId());
      threadHelperContext.reset();
      DataObject outSdo = XmlObjectUtil.toXmlObject(threadHelperContext, response);

      // we handle xml response in same manner as xml responses from services
      SourceQuery responseQuery =
          new XMLSourceQuery(outSdo.getType().getName().equals("OpenSequencedType"));

      String status = getStatusOutput(outSdo, responseQuery);

      // A non-null status means the call failed; one validation error is recorded and the response
      // is not mapped, so the target is left unchanged by this call.
      if (status != null) {
        validationErrors.add(createValidationError(source, status));
      } else {

        XML2BETransformer xml2BETransformer =
            new XML2BETransformer(mrmRepository, stepContext, responseQuery);
        validationErrors.addAll(xml2BETransformer.transformTree(cvGroup2, outSdo, target));
      }
    } catch (WSDLException | SOAPException | TransformerException | IOException e) {
      // The checked XML, WSDL, SOAP and IO failures are rethrown as a StepException that keeps the
      // cause's message.
      throw new StepException(e, e.getMessage());
    }

    return validationErrors;
  }

  /**
   * Returns the failure status text, or null for success. With no status output path configured,
   * the response always counts as success. With no success pattern, any non-blank value is a
   * failure. Otherwise the whole value must match the pattern: with pattern "OK|DONE", "DONE"
   * gives null and "ERR" gives "ERR". A missing value becomes "" and fails unless the pattern
   * matches the empty string.
   */
  String getStatusOutput(DataObject dataObject, SourceQuery responseQuery) {
    String statusOutput = transformation.getStatusOutput();
    String statusSuccess = transformation.getStatusSuccess();
    if (StringUtils.isNotBlank(statusOutput)) {
      Object value = responseQuery.getObject(dataObject, statusOutput);
      String strValue = ObjectUtils.toString(value);
      if (StringUtils.isBlank(statusSuccess)) {
        return StringUtils.isBlank(strValue) ? null : strValue;
      } else {
        Pattern pattern = Pattern.compile(statusSuccess);
        if (!pattern.matcher(strValue).matches()) return strValue;
      }
    }
    return null;
  }

  /**
   * Each configured input becomes a pair that shares a key "s0", "s1" and so on, taken from the
   * list size before adding. For example, two inputs give keys s0 and s1. The input's field and
   * value are paired with the request property named by the input's name. For outputs the
   * direction is reversed: the response property named by the output's name is paired with the
   * output's field and value.
   */
  private void prepareVirtualGroups() {
    List<InOut> inputs1 = new ArrayList<>();
    List<InOut> outputs1 = new ArrayList<>();

    List<CVInput> inputList = ((CVTransformation) transformation).getInputList();
    for (CVInput cvInput : inputList) {
      String s = "s" + inputs1.size();
      inputs1.add(new VirtualInOut(s, cvInput.getField(), cvInput.getValue()));
      outputs1.add(new VirtualInOut(s, cvInput.getName(), null));
    }
    cvGroup1 = new VirtualGroup(new VirtualTransformation("SOAP-1", inputs1, outputs1));

    List<InOut> inputs2 = new ArrayList<>();
    List<InOut> outputs2 = new ArrayList<>();

    List<CVOutput> outputList = ((CVTransformation) transformation).getOutputList();
    for (CVOutput cvOutput : outputList) {
      String s = "s" + inputs2.size();
      inputs2.add(new VirtualInOut(s, cvOutput.getName(), null));
      outputs2.add(new VirtualInOut(s, cvOutput.getField(), cvOutput.getValue()));
    }
    cvGroup2 = new VirtualGroup(new VirtualTransformation("SOAP-2", inputs2, outputs2));
  }

  /**
   * A group with exactly one transformation and no subgroups, whose source and target are both
   * ".", so paths resolve against the data objects passed to transformTree themselves.
   */
  private static class VirtualGroup extends CVGroup {
    private static final long serialVersionUID = 1L;
    private final VirtualTransformation virtualTransformation;

    public VirtualGroup(VirtualTransformation virtualTransformation) {
      this.virtualTransformation = virtualTransformation;
    }

    @Override
    public String getSource(MrmRepository repository) {
      return ".";
    }

    @Override
    public String getTarget(MrmRepository repository) {
      return ".";
    }

    @Override
    public List<BENodeTransformation> getTransformations(MrmRepository repository) {
      return Collections.singletonList(virtualTransformation);
    }

    @Override
    public List<BENodeGroup> getGroups(MrmRepository mrmRepository) {
      return Collections.emptyList();
    }
  }
}
