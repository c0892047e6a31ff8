/*
 * Serves a GET by turning its URL into a composite service request and writing the answer. doGet
 * splits the path, authenticates, builds a step context whose path items createRequest turns into
 * a nested CO filter, invokes the service, and decorates the returned "object" with links before
 * write serialises it. The BESContext is set on the thread before the invocation, and the finally
 * block clears it and the SAManager thread locals on every exit from the try, the early error
 * returns included. Unknown paths get 404, failed authentication 401, and service failures 500
 * with a plain-text message.
 */
package com.valmeto.mdm.cs.server.rest;

import com.valmeto.mdm.cs.api.CompositeServiceException;
import com.valmeto.mdm.cs.server.CoPathItem;
import com.valmeto.mdm.cs.server.CompositeServiceInvoker;
import com.valmeto.mdm.cs.server.invoker.StepContextFactory;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.valmeto.mdm.cs.steps.BESContext;
import com.valmeto.mdm.cs.steps.pager.PagerItemAccess;
import com.quanotro.common.SipException;
import com.quanotro.common.util.StringUtil;
import com.quanotro.sam.common.SAManager;

import commonj.sdo.DataObject;
import commonj.sdo.helper.DataFactory;
import commonj.sdo.helper.XMLDocument;
import commonj.sdo.helper.XMLHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import mdm.informatica.cs_ors.ListCO;
import mdm.informatica.cs_ors.ReadEntity;

import org.apache.log4j.Logger;
import org.eclipse.persistence.oxm.MediaType;
import org.eclipse.persistence.oxm.XMLMarshaller;
import org.eclipse.persistence.oxm.record.JSONFormattedWriterRecord;
import org.eclipse.persistence.sdo.helper.SDOMarshalListener;
import org.eclipse.persistence.sdo.helper.SDOXMLHelper;

/**
 * Serves the composite services over REST (GET): /cmx/cs/&lt;orsId&gt;/Person/12/Address.json. A
 * record named by its id is read as ReadEntity reads it, an element without an id is a page listed
 * as ListCO lists it; the answer gets its links and is written as XML, JSON or (a page) CSV.
 */
public class CsRestServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = Logger.getLogger(CsRestServlet.class);

    /** The query parameters set on the filter node of the element the URL ends with. */
    private static final List<String> NODE_PARAMETERS = Arrays.asList("depth", "fields", "filter", "order");
    /**
     * These go into the "pager" child of the last filter node rather than onto the node itself.
     */
    private static final List<String> PAGER_PARAMETERS = Arrays.asList("firstRecord", "recordsToReturn",
            "searchToken", "returnTotal");
    /** The query parameters that the links to other records keep: not those of one node. */
    private static final String[] RECORD_KEEP = {"depth", "recordStates", "readSystemFields", "defaultPageSize"};
    /** The query parameters that a record's self link keeps. */
    private static final String[] SELF_KEEP = {"depth", "fields", "recordStates", "readSystemFields", "defaultPageSize"};
    /** The query parameters that a page's links to its other pages keep. */
    private static final String[] PAGE_KEEP = {"depth", "fields", "filter", "order", "recordStates",
            "readSystemFields"};

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // the path is /cs/<orsId>/...: the container's default servlet gets it whole
        String[] segments = RestUrlUtil.getPathInfo(request).split("/");
        // Splitting "/cs/ors1/Person" gives an empty first segment, so "cs" sits at index 1 and
        // the ORS id at index 2; fewer than three segments means no ORS id.
        if (segments.length < 3 || !"cs".equals(segments[1])) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        String orsId = segments[2];
        request.setAttribute("orsId", orsId);
        try {
            Credentials credentials;
            try {
                credentials = new RestAuthenticator().authenticate(request);
            } catch (ServletException e) {
                LOGGER.debug(e.getMessage(), e);
                // The challenge header is added before sendError, which commits the response, so
                // the client is asked for Basic credentials with the 401.
                response.addHeader("WWW-Authenticate", "BASIC realm=\"CS REST Services\"");
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
            StepContextImpl stepContext = StepContextFactory.createStepContextForRest(orsId, credentials, request);
            List<CoPathItem> pathItems = RestCall.getPathItems(stepContext);
            String extension = RestUrlUtil.getExtension(request);
            if (pathItems == null || pathItems.isEmpty()) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            // The last path item decides the service: /Person/12 ends with an id and is read as a
            // record, while /Person/12/Address ends without one and is listed as a page.
            boolean page = pathItems.get(pathItems.size() - 1).getCoElementId() == null;
            // CSV is written only from a pager's items, so a single record cannot be asked for as
            // CSV.
            if (".csv".equals(extension) && !page) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            DataObject serviceRequest = createRequest(stepContext.getHelperContext().getDataFactory(), pathItems,
                    page, request);
            // The context is named after the request's type, ListCO or ReadEntity, and must be set
            // before the invocation.
            BESContext.setContext(new BESContext(serviceRequest.getType().getName()));
            DataObject object = new CompositeServiceInvoker().invoke(stepContext, serviceRequest).getDataObject("object");
            // Each kind of link keeps its own query parameters: the self link also keeps fields,
            // parent and children links drop the node-specific ones, and page links keep fields,
            // filter and order so the next page matches this one.
            new ResponseDecorator(stepContext).addSelfLink(SELF_KEEP).addParentLink(RECORD_KEEP)
                    .addChildrenLinks(RECORD_KEEP).addPagerLinks(PAGE_KEEP).decorate(object);
            write(stepContext, object, extension, request, response);
        } catch (CompositeServiceException | SipException e) {
            LOGGER.debug(e.getMessage(), e);
            sendError(response, e.getLocalizedMessage());
        } finally {
            // Runs also after the 401 and 404 returns inside the try, so no thread state leaks to
            // the next request on this thread.
            SAManager.resetThreadLocals();
            BESContext.clearContext();
        }
    }

    /**
     * @return a ReadEntity of the record, or a ListCO of the page, whose CO filter holds one node
     *         per path item, the last one with the query's parameters
     */
    private static DataObject createRequest(DataFactory dataFactory, List<CoPathItem> pathItems, boolean page,
            HttpServletRequest request) {
        DataObject serviceRequest = dataFactory.create(page ? ListCO.class : ReadEntity.class);
        DataObject parameters = serviceRequest.createDataObject("parameters");
        DataObject node = parameters.createDataObject("coFilter").createDataObject("object");
        // Each path item nests one level deeper: Person/12/Address gives object{name=Person,
        // key.rowid=12} holding object{name=Address}, and node ends on the innermost one.
        for (int i = 0; i < pathItems.size(); i++) {
            CoPathItem pathItem = pathItems.get(i);
            if (i > 0) {
                node = node.createDataObject("object");
            }
            node.setString("name", pathItem.getCoElementName());
            if (pathItem.getCoElementId() != null) {
                node.createDataObject("key").setString("rowid", pathItem.getCoElementId());
            }
        }
        // Because node now refers to the last path item, depth, fields, filter and order narrow
        // only the element the URL ends with.
        for (String name : NODE_PARAMETERS) {
            setParameter(node, name, request.getParameter(name));
        }
        for (String name : PAGER_PARAMETERS) {
            if (request.getParameter(name) != null) {
                // The pager is created by the first pager parameter present and reused for the
                // rest, so several parameters share one pager.
                setParameter(node.isSet("pager") ? node.getDataObject("pager") : node.createDataObject("pager"), name,
                        request.getParameter(name));
            }
        }
        if (request.getParameter("recordStates") != null) {
            // A comma-separated value becomes a list, so "a,b" sets two record states; empty
            // pieces between commas are kept as they are.
            node.setList("recordState", Arrays.asList(request.getParameter("recordStates").split(",")));
        }
        setParameter(parameters, "readSystemFields", request.getParameter("readSystemFields"));
        // defaultPageSize is set only on a ReadEntity; a ListCO already pages through its own
        // pager parameters.
        if (!page) {
            setParameter(parameters, "defaultPageSize", request.getParameter("defaultPageSize"));
        }
        return serviceRequest;
    }

    /**
     * An absent query parameter leaves the property unset rather than setting it to null.
     */
    private static void setParameter(DataObject dataObject, String name, String value) {
        if (value != null) {
            dataObject.setString(name, value);
        }
    }

    private static void write(StepContextImpl stepContext, DataObject object, String extension,
            HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setCharacterEncoding("UTF-8");
        if (".csv".equals(extension)) {
            response.setContentType("text/csv");
            SDOPagerToCSV csv = new SDOPagerToCSV(stepContext);
            // The projection, system-field flag and output view are passed as suppliers that read
            // the query parameters only when called.
            csv.toCsv(object, PagerItemAccess.getPagerItemAccess(object), response.getWriter(),
                    SDOPagerToCSV.resolveProjection(() -> request.getParameter("fields")),
                    SDOPagerToCSV.resolveReadSystemFields(() -> request.getParameter("readSystemFields")),
                    csv.resolveTypeName(() -> request.getParameter("outputView")));
            return;
        }
        XMLHelper xmlHelper = stepContext.getHelperContext().getXMLHelper();
        // The root element takes the type's name with a lower-case first letter, so a type named
        // Person would be written as person.
        String name = StringUtil.firstCharToLowerCase(object.getType().getName());
        XMLDocument document = xmlHelper.createDocument(object, object.getType().getURI(), name);
        if (".json".equals(extension)) {
            response.setContentType("application/json");
            // The marshaller is cloned so that switching it to JSON does not change the helper's
            // shared marshaller used for XML.
            XMLMarshaller marshaller = ((SDOXMLHelper) xmlHelper).getXmlMarshaller().clone();
            marshaller.setMediaType(MediaType.APPLICATION_JSON);
            JSONFormattedWriterRecord record = new JSONFormattedWriterRecord(response.getWriter());
            record.setMarshaller(marshaller);
            // the SDO listener writes the change summary and needs the root, as XMLHelper.save sets it
            SDOMarshalListener listener = (SDOMarshalListener) marshaller.getMarshalListener();
            listener.setMarshalledObject(object);
            listener.setMarshalledObjectRootQName(new QName(object.getType().getURI(), name));
            listener.setRootMarshalRecord(record);
            marshaller.marshal(document, record);
            // The record buffers its output, so without the flush the JSON could stay unwritten.
            record.flush();
        } else {
            response.setContentType("application/xml");
            xmlHelper.save(document, response.getWriter(), null);
        }
    }

    /**
     * @param message the failure's message, which begins with its SIP code
     */
    private static void sendError(HttpServletResponse response, String message) throws IOException {
        // The status is set directly rather than through sendError, so the body is this plain-text
        // message instead of a container error page.
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        response.setContentType("text/plain");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().println(message);
    }
}
