/*
 * Runs composite-service requests. The wrapper entry point authenticates the caller, loads the ORS
 * repository and its SDO helper context, checks that the client's repository version matches, and
 * then passes the unwrapped request to process. process first asks ProcessorFactory for a
 * processor bound to the request's own class. Failing that, it matches the type name against
 * Read/Write/Search or DaaSImport/DaaSUpdate prefixes, copies the request into a generic entity
 * request, runs that processor, and copies the result back into a type named after the prefix and
 * entity. Thread-local BES and security state is set for each call and cleared in a finally block.
 */
package com.valmeto.mdm.cs.server;

import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.api.CompositeServiceException;
import com.valmeto.mdm.cs.api.DataObjectWrapper;
import com.valmeto.mdm.cs.server.invoker.ExceptionHandler;
import com.valmeto.mdm.cs.server.invoker.SifImpl;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.valmeto.mdm.cs.services.AbstractProcessor;
import com.valmeto.mdm.cs.services.ProcessorFactory;
import com.valmeto.mdm.cs.steps.BESContext;
import com.valmeto.mdm.cs.steps.TransformValidationException;
import com.valmeto.mdm.sdo.co.base.DaaSChange;
import com.valmeto.mdm.sdo.cs.base.CsRequest;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.SipException;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.common.xml.sdo.SDOTypeVersion;
import com.quanotro.mrm.repository.beans.schema.CVMapping;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.sam.UserProfile;
import com.quanotro.sam.common.SAManager;
import com.quanotro.sif.message.Password;
import com.quanotro.sif.message.mrm.AuthenticateResponse;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.helper.DataFactory;
import commonj.sdo.helper.HelperContext;
import commonj.sdo.helper.XMLHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import mdm.informatica.cs_ors.DaaSChangeEntity;
import mdm.informatica.cs_ors.DaaSImportEntity;
import mdm.informatica.cs_ors.DaaSUpdateEntity;
import mdm.informatica.cs_ors.ReadEntity;
import mdm.informatica.cs_ors.SearchEntity;
import mdm.informatica.cs_ors.WriteEntity;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.persistence.sdo.helper.SDOHelperContext;

/**
 * Invokes Composite Service requests.
 */
public class CompositeServiceInvoker extends CompositeServiceAdapter {

	private static final Logger LOGGER = Logger.getLogger(CompositeServiceInvoker.class);

	/**
	 * Maps a type-name prefix to the generic service class used when a request has no dedicated
	 * processor. A name matches only if the rest after the prefix is a business entity name in the
	 * repository; for example, ReadCustomer with a Customer entity selects ReadEntity.
	 */
	private static final Map<String, Class> RWS_SERVICE_PREFIXES = new HashMap<String, Class>() {
		{
			put("Read", ReadEntity.class);
			put("Write", WriteEntity.class);
			put("Search", SearchEntity.class);
		}
	};
	/**
	 * Tried only after no entry in RWS_SERVICE_PREFIXES matched. Here the remainder must be the
	 * name of an XML-to-BE transformation mapping, and that name is also passed to the processor
	 * as the xml2be parameter.
	 */
	private static final Map<String, Class> DAAS_SERVICE_PREFIXES = new HashMap<String, Class>() {
		{
			put("DaaSImport", DaaSImportEntity.class);
			put("DaaSUpdate", DaaSUpdateEntity.class);
		}
	};

	/**
	 * The BES context is set before authentication and repository lookup. The request is turned
	 * into an SDO object only after checkReposVersion passes, so client and server use the same
	 * types. The response is wrapped with the same helper context and the request's compression
	 * flag.
	 */
	public DataObjectWrapper invoke(CallContext ctx, DataObjectWrapper requestWrapper)
			throws CompositeServiceException {
		SDOHelperContext helperContext = null;
		try {
			if (requestWrapper == null) {
				throw new SipRuntimeException("SIP-50018");
			}
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(String.format("Invoking Composite Service with Request Type %s. %s",
						requestWrapper.getTypeName(), ctx));
			}
			BESContext.setContext(new BESContext(requestWrapper.getTypeName()));
			AuthenticateResponse authenticateResponse = authenticate(ctx);
			MrmRepository repository = getRepository(ctx.getOrsId());
			helperContext = getSDOHelperContext(ctx.getOrsId(), repository);
			checkReposVersion(helperContext, ctx.getReposVersion());
			DataObject request = requestWrapper.getDataObject(helperContext);
			DataObject response = invoke(ctx, helperContext, authenticateResponse, repository, request);
			return new DataObjectWrapper(helperContext, response, requestWrapper.needCompressData());
		} catch (SipException e) {
			// A SipException from authentication, repository loading or the version check is
			// logged and converted into a CompositeServiceException named after the request type.
			LOGGER.error(e.getMessage(), e);
			throw createCompositeServiceException(requestWrapper.getTypeName(), e);
		} finally {
			// Reset on every exit path, so a reused thread does not carry this caller's security
			// and BES state into its next request.
			SAManager.resetThreadLocals();
			BESContext.clearContext();
		}
	}

	/**
	 * Runs an already loaded request for an authenticated caller, building the step context from
	 * the user profile, the administrator flag and the ORS connection data.
	 */
	public DataObject invoke(CallContext ctx, HelperContext helperContext, AuthenticateResponse authenticateResponse,
			MrmRepository repository, DataObject request) throws CompositeServiceException {
		try {
			dumpObject(helperContext, request);
			UserProfile userProfile = SAManager.getInstance().getUserProfile(authenticateResponse, ctx.getOrsId());
			// A username supplied by the caller is kept; the profile's username, lowercased, is
			// used only when none was given.
			if (ctx.getUsername() == null) {
				ctx.setUsername(userProfile.getUsername().toLowerCase());
			}
			// When the profile has a non-blank password, it is set on the context and the payload
			// is cleared, so the SifImpl built below gets the password instead.
			if (StringUtils.isNotBlank(userProfile.getPassword())) {
				ctx.setPassword(new Password(userProfile.getPassword()));
				ctx.setPayload(null);
			}
			StepContextImpl stepContext = new StepContextImpl(helperContext, new SifImpl(ctx), ctx.getOrsId(),
					repository, userProfile, authenticateResponse.isAdministrator());
			stepContext.setConnectionData(getConnectionData(ctx.getOrsId()));
			DataObject response = process(stepContext, request);
			dumpObject(helperContext, response);
			return response;
		} catch (com.valmeto.mdm.spi.cs.StepException e) {
			// log the error
			LOGGER.error(e.getMessage(), e);
			// The exception details are dumped before conversion so the debug log shows the
			// failing data.
			if (e.getDetails() != null) {
				dumpObject(helperContext, e.getDetails());
			}
			throw createCompositeServiceException(request.getType().getName(), e, helperContext);
		}
	}

	/**
	 * For callers that already hold a StepContext: there is no authentication or context set-up,
	 * only the debug dumps around process and the same StepException conversion.
	 */
	public DataObject invoke(StepContext stepContext, DataObject request) throws CompositeServiceException {
		HelperContext helperContext = stepContext.getHelperContext();
		try {
			dumpObject(helperContext, request);
			DataObject response = process(stepContext, request);
			dumpObject(helperContext, response);
			return response;
		} catch (com.valmeto.mdm.spi.cs.StepException e) {
			// log the error
			LOGGER.error(e.getMessage(), e);
			if (e.getDetails() != null) {
				dumpObject(helperContext, e.getDetails());
			}
			throw createCompositeServiceException(request.getType().getName(), e, helperContext);
		}
	}

	/**
	 * Writes the object as XML to the debug log only. Serialization failures are logged and
	 * swallowed, so debug output cannot break a call.
	 */
	private static void dumpObject(HelperContext helperContext, DataObject dataObject) {
		if (LOGGER.isDebugEnabled()) {
			try {
				String xml = helperContext.getXMLHelper().save(dataObject, dataObject.getType().getURI(),
						dataObject.getType().getName());
				LOGGER.debug(xml);
			} catch (RuntimeException e) { // NOSONAR
				LOGGER.debug("Can't dump SDO XML: " + e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * Compares the version derived from the helper context's SDO types with the one the client
	 * sent. Any difference, including a null client version, fails with both values in the error.
	 */
	private void checkReposVersion(SDOHelperContext helperContext, String clientVersion) throws SipException {

		String serverVersion = new SDOTypeVersion(helperContext).getVersion();
		if (!serverVersion.equals(clientVersion)) {
			throw new SipException("SIP-50020", new Object[]{clientVersion, serverVersion}, null, null);
		}
	}

	/**
	 * Processes the input SDO request and returns the SDO result
	 *
	 * @param request
	 *            the SDO input
	 * @return the SDO result
	 * @throws StepException
	 */
	@SuppressWarnings("unchecked")
	protected DataObject process(StepContext stepContext, DataObject request) throws StepException {
		String typeName = request.getType().getName();
		// Only CsRequest instances can be dispatched; any other DataObject fails with its type
		// name and the expected class.
		if (!(request instanceof CsRequest)) {
			throw new SipRuntimeException("SIP-50005", new Object[]{typeName, CsRequest.class.getName()});
		}
		CsRequest csRequest = (CsRequest) request;
		try {
			Class<? extends CsRequest> requestClass = (Class<? extends CsRequest>) csRequest.getClass();
			// A processor registered for the concrete request class takes priority over the
			// prefix-based routing below.
			Optional<AbstractProcessor> processor = ProcessorFactory.create(requestClass, stepContext);
			if (processor.isPresent()) {
				return (DataObject) processor.get().process(csRequest, null);
			} else {
				Class serviceClass = null;
				String beName = null;
				// After a successful break, prefix holds the matched key. Later code reads it only
				// when serviceClass is set.
				String prefix = null;
				for (Map.Entry<String, Class> entry : RWS_SERVICE_PREFIXES.entrySet()) {
					prefix = entry.getKey();
					if (typeName.startsWith(prefix)) {
						// The remainder after the prefix must be a BE name; for example,
						// SearchOrder gives Order, which must appear in the repository's BE names.
						Set<String> beNames = COUtil.allBeNames(stepContext.getMrmRepository());
						String s = StringUtils.removeStart(typeName, prefix);
						if (beNames.contains(s)) {
							serviceClass = entry.getValue();
							beName = s;
							break;
						}
					}
				}
				// Extra parameters for the generic request. Only the DaaS branch fills this map.
				Map<String, Object> params = new HashMap<>();
				if (serviceClass == null) {
					for (Map.Entry<String, Class> entry : DAAS_SERVICE_PREFIXES.entrySet()) {
						prefix = entry.getKey();
						if (typeName.startsWith(prefix)) {
							MrmRepository mrmRepository = stepContext.getMrmRepository();
							List<String> xml2beNames = mrmRepository.getTransformationConfig().getXml2BEs().stream()
									.map(CVMapping::getName).collect(Collectors.toList());
							String s = StringUtils.removeStart(typeName, prefix);
							if (xml2beNames.contains(s)) {
								serviceClass = entry.getValue();
								beName = s;
								params.put("xml2be", s);
								break;
							}
						}
					}
				}

				if (serviceClass != null) {
					XMLHelper xmlHelper = stepContext.getHelperContext().getXMLHelper();
					// Copies the request through an XML round trip so that transform can attach
					// its object and parameters to a new parent without detaching them from the
					// caller's request, since SDO containment moves a contained object.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					xmlHelper.save(request, request.getType().getURI(), request.getType().getName(), baos);
					byte[] bytes = baos.toByteArray();
					DataObject copy = xmlHelper.load(new ByteArrayInputStream(bytes)).getRootObject();
					String uri = "urn:cs-ors.informatica.mdm";
					DataFactory dataFactory = stepContext.getHelperContext().getDataFactory();
					// For example, the prefix Read builds a ReadEntity request in the uri
					// namespace.
					DataObject req = transform(copy, prefix + "Entity", uri, dataFactory);

					// The parameters child is created only if the copy had none, so xml2be is
					// added next to any copied parameters.
					for (Map.Entry<String, Object> entry : params.entrySet()) {
						if (req.getDataObject("parameters") == null) {
							req.setDataObject("parameters", dataFactory.create(uri, prefix + "Entity" + "Parameters"));
						}
						req.getDataObject("parameters").set(entry.getKey(), entry.getValue());
					}

					// The generic service class is resolved through the same factory. If no
					// processor is returned, control falls through to the unknown-request error.
					processor = ProcessorFactory.create(serviceClass, stepContext);
					if (processor.isPresent()) {
						DataObject res = (DataObject) processor.get().process((CsRequest) req, null);

						// Copies the generic result into the caller-facing type; for example, Read
						// with Customer gives ReadCustomerReturn.
						return transform(res, prefix + beName + "Return", uri, dataFactory);
					}
				}
			}

			throw new com.valmeto.mdm.spi.cs.StepException("Unknown request: " + request);
		} catch (StepException | RuntimeException | SipException | IOException e) {
			LOGGER.error("Error in service execution", e);
			ExceptionHandler exceptionHandler = new TransformValidationException();
			try {
				DataObject rDo = (DataObject) csRequest;
				exceptionHandler.handleException(e, rDo, stepContext);
			} catch (RuntimeException re) {
				LOGGER.error("Error in exception handler", re);
				throw new SipRuntimeException("SIP-50013", re.toString(), null);
			}
			// Reached only when the handler returns without throwing.
			return null;
		}
	}

	/**
	 * Builds a new targetName object in uri and attaches the source's object child. It copies each
	 * non-null parameter, by property name, into a new targetName plus Parameters object. Missing
	 * object or parameters children are simply left out.
	 */
	private DataObject transform(DataObject sourceObject, String targetName, String uri, DataFactory dataFactory) {
		DataObject req = dataFactory.create(uri, targetName);
		DataObject object = sourceObject.getDataObject("object");
		// A DaaSChange object is rebuilt as a DaaSChangeEntity that carries the same before and
		// after children.
		if (object instanceof DaaSChange) {
			DataObject dataObject = dataFactory.create(DaaSChangeEntity.class);
			dataObject.setDataObject("before", object.getDataObject("before"));
			dataObject.setDataObject("after", object.getDataObject("after"));
			object = dataObject;
		}
		if (object != null) {
			req.setDataObject("object", object);
		}
		DataObject parameters = sourceObject.getDataObject("parameters");
		if (parameters != null) {
			DataObject reqParams = dataFactory.create(uri, targetName + "Parameters");
			List<Property> properties = parameters.getInstanceProperties();
			for (Property property : properties) {
				Object value = parameters.get(property);
				if (value != null) {
					reqParams.set(property.getName(), value);
				}
			}
			req.setDataObject("parameters", reqParams);
		}
		return req;
	}

}
