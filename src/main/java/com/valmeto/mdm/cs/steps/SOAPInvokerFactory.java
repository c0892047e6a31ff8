package com.valmeto.mdm.cs.steps;

import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.SOAPService;

import javax.wsdl.WSDLException;

/**
 * Provide a SOAPInvokerFactory that can be used to construct instances of a
 * SOAPInvoker; the shared instance can be replaced via setInstance.
 * 
 * 
 */
public class SOAPInvokerFactory {

	/**
	 * Shared, replaceable instance; setInstance swaps it for every caller, for example with a
	 * subclass that overrides create.
	 */
	private static SOAPInvokerFactory instance = new SOAPInvokerFactory();

	public SOAPInvoker create(MrmRepository repository, SOAPService soapService) throws WSDLException {
		return new SOAPInvoker(repository, soapService);
	}

	public static SOAPInvokerFactory getInstance() {
		return instance;
	}

	public static void setInstance(SOAPInvokerFactory instance) {
		SOAPInvokerFactory.instance = instance;
	}
}
