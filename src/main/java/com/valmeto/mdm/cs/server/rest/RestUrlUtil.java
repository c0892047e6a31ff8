/*
 * Builds and parses the URLs of this REST service from the current servlet request. getServerUrl
 * gives scheme, host and any non-default port; getBaseUrl adds the request URI up to the segment
 * after the servlet path; getBasePath and getExtension split the rest of the request URL.
 * createUrl joins these with a path built from CoPathItem lists by convert, and getRestUrlMatch
 * does the reverse, turning the request path into CoPathItems through RestUrlMatcher.
 */
package com.valmeto.mdm.cs.server.rest;

import com.valmeto.mdm.cs.server.CoPathItem;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.XmlObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class RestUrlUtil {
	/**
	 * Matches a dot and word characters at the very end of the whole string, so "/Person/123.json"
	 * yields ".json" and "a.b.c" yields only ".c"; no dot or slash can appear inside the match.
	 */
	private static final Pattern EXTENSION = Pattern.compile("(?<ext>\\.[\\w]+)$");

	public static final String ROWID_OBJECT = "rowidObject";

	private RestUrlUtil() {
	}

	private static final Logger LOG = Logger.getLogger(RestUrlUtil.class);

	public static final int DEFAULT_HTTP_PORT = 80;
	public static final int DEFAULT_HTTPS_PORT = 443;

	/**
	 * For "/cmx/cs/host-orsid/Person/123" the servlet path becomes "/cs", it is found at index 4,
	 * the next slash after index 8 is at 18, and the result is the server URL plus
	 * "/cmx/cs/host-orsid". The URI needs a slash after that segment, otherwise indexOf gives -1
	 * and substring throws.
	 */
	public static String getBaseUrl(HttpServletRequest restRequest) {
		final String requestUri = restRequest.getRequestURI();

		String servletPath = restRequest.getServletPath();
		{
			// Any URI under "/cmx/cs/" is split at "/cs", whatever servlet path the container
			// reports.
			if (requestUri.startsWith("/cmx/cs/")) {
				servletPath = "/cs";
			}
		}

		final int servletPathIndex = requestUri.indexOf(servletPath + "/");

		final int endIndex = requestUri.indexOf("/", servletPathIndex + servletPath.length() + 1);

		final StringBuilder builder = new StringBuilder(getServerUrl(restRequest));
		builder.append(requestUri.substring(0, endIndex));

		return builder.toString();
	}

	public static String getServerUrl(final HttpServletRequest restRequest) {
		final StringBuilder builder = new StringBuilder();
		builder.append(restRequest.getScheme()).append("://").append(restRequest.getServerName());
		// The port is left out only when it is the default for the scheme: 80 for "http", 443 for
		// "https".
		if (!("http".equalsIgnoreCase(restRequest.getScheme()) && restRequest.getServerPort() == DEFAULT_HTTP_PORT)
				&& !("https".equalsIgnoreCase(restRequest.getScheme()) && restRequest.getServerPort() == DEFAULT_HTTPS_PORT)) {
			builder.append(':').append(restRequest.getServerPort());
		}
		return builder.toString();
	}

	public static String getBasePath(final HttpServletRequest restRequest) {
		final String requestUrl = restRequest.getRequestURL().toString();

		final String baseUrl = RestUrlUtil.getBaseUrl(restRequest);
		// Assumes the request URL starts with the text getBaseUrl builds; for
		// ".../host-orsid/Person/123.json" this returns "/Person/123".
		return removeExtension(requestUrl.substring(baseUrl.length()));
	}

	/**
	 * Items named Person with id 123 and Address with no id give "/Person/123/Address"; an empty
	 * iterable gives "".
	 */
	public static String convert(final Iterable<CoPathItem> pathItems) {
		final StringBuilder builder = new StringBuilder();
		for (final CoPathItem pathItem : pathItems) {
			builder.append('/').append(pathItem.getCoElementName());
			if (pathItem.getCoElementId() != null)
				builder.append('/').append(pathItem.getCoElementId());
		}
		return builder.toString();
	}

	public static String getExtension(final HttpServletRequest servletRequest) {
		final String requestUrl = servletRequest.getRequestURL().toString();
		final Matcher matcher = EXTENSION.matcher(requestUrl);

		return matcher.find() ? matcher.group("ext") : "";
	}

	public static String removeExtension(final String url) {
		final Matcher matcher = EXTENSION.matcher(url);
		return matcher.find() ? matcher.replaceAll("") : url;
	}

	public static String createUrl(final StepContext restContext, final Iterable<CoPathItem> pathItems, Map<String, Object> queryParameters) {
		return createUrl(restContext, convert(pathItems), queryParameters);
	}

	public static String createUrl(final StepContext restContext, final String path) {
		return createUrl(restContext, path, Collections.emptyMap());
	}

	/**
	 * The new URL reuses the extension of the current request, so a ".json" call produces ".json"
	 * links; query keys are not encoded, each non-null value is UTF-8 URL-encoded, null values are
	 * dropped and pairs follow the map's iteration order.
	 */
	public static String createUrl(final StepContext stepContext, final String path, Map<String, Object> queryParameters) {
		final HttpServletRequest request = stepContext.getHttpRequest();
		final String ext = getExtension(request);
		final String baseUrl = getBaseUrl(request);

		StringBuilder builder = new StringBuilder();
		builder.append(baseUrl).append(path);
		builder.append(ext);
		if (queryParameters != null && !queryParameters.isEmpty()) {
			builder.append('?');
			for (Map.Entry<String, Object> parameterEntry : queryParameters.entrySet()) {

				try {

					Object value = parameterEntry.getValue();
					if (value != null)
						builder.append(parameterEntry.getKey()).append('=').append(URLEncoder.encode(value.toString(), StandardCharsets.UTF_8.name())).append('&');
				} catch (UnsupportedEncodingException e) {
					LOG.error("UTF-8 encoding is not found.", e);
				}
			}
		}

		// Only a trailing "&" is removed, so a map whose values are all null leaves the URL ending
		// in "?".
		return StringUtils.chomp(builder.toString(), "&");
	}

	public static String getPathInfo(HttpServletRequest request) {
		String pathInfo = request.getPathInfo();
		if (pathInfo == null)
			pathInfo = request.getServletPath();
		return pathInfo;
	}

	/**
	 * Returns null unless the path has more than two non-blank segments and the first is "cs".
	 * With the matcher resolving Person and Address as types, "/cs/orsid/Person/123/Address.json"
	 * gives Person with id "123", then Address.
	 */
	public static List<CoPathItem> getRestUrlMatch(HttpServletRequest request, MrmRepository mrmRepository) {
		CoPathItem coPathItem = null;
		XmlObject<?, ?> parent = null;
		final List<CoPathItem> coPathItems = new ArrayList<>();
		final RestUrlMatcher restUrlMatcher = new RestUrlMatcher(mrmRepository);
		final String[] path = getPathInfo(request).split("/");
		final List<String> pathSegments = Arrays.stream(path).filter(StringUtils::isNotBlank).collect(Collectors.toList());
		// The first remove drops "cs" as part of the test, the second drops the segment after it,
		// so the loop starts at the first type name.
		if (pathSegments.size() > 2 && "cs".equals(pathSegments.remove(0))) {
			pathSegments.remove(0);

			for (final String pathSegment : pathSegments) {

				String item = EXTENSION.matcher(pathSegment).replaceAll("");
				XmlObject<?, ?> node = restUrlMatcher.getTypeForPathSegment(parent, item);
				if (node != null) {
					coPathItem = new CoPathItem();
					coPathItem.setCoElementName(item);
					coPathItems.add(coPathItem);
					parent = node;
				} else {
					// A segment with a colon is kept whole as the id, including any trailing
					// extension.
					if (pathSegment.contains(":")) {
						item = pathSegment;
					}
					// if there is no CoPathItem, the main type was not specified.
					// Don't try to set it as an identifier value.
					if (coPathItem == null || coPathItem.getCoElementId() != null)
						break;
					coPathItem.setCoElementId(item.trim());
				}
			}
			return coPathItems;
		}
		return null;

	}

}
