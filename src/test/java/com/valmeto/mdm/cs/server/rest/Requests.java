package com.valmeto.mdm.cs.server.rest;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * HTTP requests for the tests: a GET of a URL under the /cmx web application on
 * http://hub:8080, with the headers, cookies, attributes and parameters given.
 */
final class Requests {

    private Requests() {
    }

    /**
     * @param path the path after /cmx, for example /cs/ors1/Person/12.json
     * @param values headers by name; "cookie:NAME" entries are cookies, "param:NAME" parameters
     */
    static HttpServletRequest get(String path, Map<String, String> values) {
        // A new map is made for each request, so attributes set on one request are invisible to
        // another.
        Map<String, Object> attributes = new HashMap<>();
        return (HttpServletRequest) Proxy.newProxyInstance(Requests.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getHeader":
                        // Header names are matched exactly, with the case given in the map.
                        return values.get(args[0]);
                    case "getParameter":
                        return values.get("param:" + args[0]);
                    case "getCookies":
                        // Strips the seven-character cookie: prefix; with no cookie keys the
                        // result is an empty array, not null.
                        return values.keySet().stream().filter(k -> k.startsWith("cookie:"))
                                .map(k -> new Cookie(k.substring(7), values.get(k))).toArray(Cookie[]::new);
                    case "getAttribute":
                        return attributes.get(args[0]);
                    case "setAttribute":
                        // setAttribute is void, so the proxy discards the previous value that put
                        // returns.
                        return attributes.put((String) args[0], args[1]);
                    case "getMethod":
                        return "GET";
                    case "getScheme":
                        return "http";
                    case "getServerName":
                        return "hub";
                    case "getServerPort":
                        return 8080;
                    case "getContextPath":
                        return "/cmx";
                    case "getServletPath":
                        // An empty servlet path leaves the whole path after /cmx as path info.
                        return "";
                    case "getPathInfo":
                        return path;
                    case "getRequestURI":
                        return "/cmx" + path;
                    case "getRequestURL":
                        return new StringBuffer("http://hub:8080/cmx" + path);
                    default:
                        // Any other method throws, including toString, equals and hashCode, which
                        // a proxy also routes through this handler.
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}
