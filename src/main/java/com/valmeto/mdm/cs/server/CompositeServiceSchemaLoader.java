package com.valmeto.mdm.cs.server;

import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.api.CompositeServiceException;
import com.valmeto.mdm.cs.steps.BESContext;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.common.xml.XmlSchemaList;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.XsdRepository;

import org.apache.log4j.Logger;

public class CompositeServiceSchemaLoader extends CompositeServiceAdapter {

	private static final Logger LOGGER = Logger.getLogger(CompositeServiceSchemaLoader.class);

	/**
	 * Method to load the schemas of the ORS repository
	 *
	 * @param ctx
	 *          the call context
	 * @return the schemas.
	 * @throws CompositeServiceException
	 *           if an error occurs in the SIP framework.
	 */
	public XmlSchemaList loadSchemas(CallContext ctx) throws CompositeServiceException {
		try {
			if ( LOGGER.isDebugEnabled() ) {
					LOGGER.debug(String.format("Invoking Load Schemas. %s", ctx));
			}
			// This name is only the label of the thread-local context, since no request type
			// exists here.
			String requestName = "loadSchemas";
			BESContext.setContext(new BESContext(requestName));
			authenticate(ctx);
			MrmRepository repository = getRepository(ctx.getOrsId());
			XsdRepository xsdRepository = repository.getXsdRepository();
			// load the SDO helper context, reloading it if needed
			getSDOHelperContext(ctx.getOrsId(), repository);

			// The version is the repository last change date as text, the same value the schema
			// provider reports.
			XmlSchemaList xmlSchemaList = new XmlSchemaList(getReposVersion(repository),
					xsdRepository.getSchemas());

			if ( LOGGER.isDebugEnabled() ) {
					LOGGER.debug(
						String.format("Loaded schemas (version: %s): %s", xmlSchemaList.getSchemasVersion(), xmlSchemaList.getSchemas())
					);
			}
			return xmlSchemaList;
		} catch (SipRuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			throw createCompositeServiceException(null, e);
		} finally {
			BESContext.clearContext();
		}
	}

}
