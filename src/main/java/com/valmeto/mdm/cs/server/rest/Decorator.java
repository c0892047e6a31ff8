package com.valmeto.mdm.cs.server.rest;

import com.valmeto.mdm.cs.server.CoPathItem;
import com.valmeto.mdm.cs.server.CoSdoTypeHelper;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.quanotro.mrm.repository.beans.schema.BENode;
import com.quanotro.mrm.repository.beans.schema.COLookup;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A step of a REST response's decoration: told of each data object of the response, it adds links
 * (href and rel) to the objects whose type has a link list. Links are URLs under the request's
 * composite-service base and keep the request parameters named by "keep".
 */
public abstract class Decorator implements CoWalkerHandler {

    public static final String LINK = "link";
    public static final String HREF = "href";
    public static final String REL = "rel";

    protected final StepContext stepContext;

    private final String[] keep;

    protected Decorator(StepContext stepContext, String... keep) {
        this.stepContext = stepContext;
        this.keep = keep;
    }

    /**
     * @return whether the decorator applies: only to a call that came over HTTP, whose URL the
     *         links are built on
     */
    public boolean isEnabled() {
        return stepContext.getHttpRequest() != null;
    }

    /**
     * @return the request parameters named by "keep" that the request has, with their first value
     */
    protected Map<String, Object> getKeptParameters() {
        Map<String, Object> parameters = new LinkedHashMap<>();
        HttpServletRequest request = stepContext.getHttpRequest();
        for (String name : keep) {
            String value = request.getParameter(name);
            if (value != null) {
                parameters.put(name, value);
            }
        }
        return parameters;
    }

    /**
     * @param path a walk path (see {@link CoWalkerHandler#handle})
     * @return the REST path of the walk path: the records of the request URL above the walk's
     *         first record, then one item per walk path item, named by the last segment of its
     *         element; the request URL's own path when the walk path is empty
     */
    protected List<CoPathItem> getRestPath(List<CoPathItem> path) {
        List<CoPathItem> requestPath = RestCall.getPathItems(stepContext);
        List<CoPathItem> result = new ArrayList<>();
        int above = path.isEmpty() ? Integer.MAX_VALUE : COUtil.splitCoPath(path.get(0).getCoElementName()).length - 1;
        if (requestPath != null) {
            for (int i = 0; i < above && i < requestPath.size(); i++) {
                CoPathItem item = requestPath.get(i);
                result.add(new CoPathItem(item.getCoElementName(), item.getCoElementId()));
            }
        }
        for (CoPathItem item : path) {
            String[] names = COUtil.splitCoPath(item.getCoElementName());
            result.add(new CoPathItem(names[names.length - 1], item.getCoElementId()));
        }
        return result;
    }

    protected String createUrl(List<CoPathItem> restPath, Map<String, Object> queryParameters) {
        return RestUrlUtil.createUrl(stepContext, restPath, queryParameters);
    }

    /**
     * Adds a link to the object when its type has a link list.
     *
     * @return whether the link was added
     */
    protected static boolean addLink(DataObject dataObject, String rel, String href) {
        Property linkProperty = dataObject.getInstanceProperty(LINK);
        if (linkProperty == null || !linkProperty.isMany() || !linkProperty.isContainment()) {
            return false;
        }
        DataObject link = dataObject.createDataObject(linkProperty);
        link.setString(HREF, href);
        link.setString(REL, rel);
        return true;
    }

    /**
     * @return the CO node, else the view node, of a record; null for a record of no node
     */
    protected XmlObject<?, ?> getNode(DataObject dataObject) {
        MrmRepository mrmRepository = stepContext.getMrmRepository();
        String fullName = CoSdoTypeHelper.getCoElementFullName(dataObject.getType());
        XmlObject<?, ?> node = COUtil.getNode(mrmRepository.getCOConfig(), fullName);
        return node != null ? node : COUtil.getNode(mrmRepository.getViewConfig(), fullName);
    }

    /**
     * @return whether the record has a REST URL of its own: a record of a CO or view node, but not a
     *         lookup value, which is only listed
     */
    protected boolean isAddressable(DataObject dataObject) {
        XmlObject<?, ?> node = getNode(dataObject);
        return node instanceof BENode && !(node instanceof COLookup);
    }

    protected static boolean isBaseObject(DataObject dataObject) {
        return CoSdoTypeHelper.isBaseObjectType(dataObject.getType());
    }

    /**
     * @return whether the object is a page of records (of a co-base Pager type)
     */
    protected static boolean isPager(DataObject dataObject) {
        return CoSdoTypeHelper.isPagerType(dataObject.getType());
    }

    /**
     * @return whether the object is a link (href and rel)
     */
    protected static boolean isLink(DataObject dataObject) {
        Type type = dataObject.getType();
        return type.getProperty(HREF) != null && type.getProperty(REL) != null;
    }

    /**
     * @param path a path under the server's web application, for example /file/{ors}/DB/x/content;
     *        {ors} stands for the ORS of the call
     * @return the absolute URL of the path, with the query parameters whose value is not null
     */
    protected String createServerUrl(String path, Map<String, Object> queryParameters) {
        HttpServletRequest request = stepContext.getHttpRequest();
        StringBuilder url = new StringBuilder(RestUrlUtil.getServerUrl(request)).append(request.getContextPath())
                .append(path.replace("{ors}", stepContext.getOrsId()));
        char separator = path.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, Object> parameter : queryParameters.entrySet()) {
            if (parameter.getValue() != null) {
                try {
                    url.append(separator).append(parameter.getKey()).append('=')
                            .append(URLEncoder.encode(parameter.getValue().toString(), StandardCharsets.UTF_8.name()));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
                separator = '&';
            }
        }
        return url.toString();
    }
}
