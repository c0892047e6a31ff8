package com.valmeto.mdm.cs.server.soap;

import com.valmeto.mdm.cs.server.rest.CsRestServlet;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;

import org.apache.axis.SimpleTargetedChain;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.constants.Style;
import org.apache.axis.handlers.http.URLMapper;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.http.AxisServlet;
import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;

/**
 * Serves the composite services over SOAP: Axis's AxisServlet in an embedded Tomcat, under
 * /cmx/services/, with an SdoProvider deployed as the service BEServices/&lt;orsId&gt; of each ORS, and
 * their REST front, CsRestServlet, under /cmx/cs/.
 */
public class SoapServer {

    /** The Axis engine's servlet context attribute, where AxisServlet looks for its engine first. */
    private static final String AXIS_ENGINE = "AxisEngine";

    private static final String SERVLET = "AxisServlet";

    private static final String REST_SERVLET = "CsRestServlet";

    private Tomcat tomcat;

    /**
     * @param port the port to listen on, 0 for a free one
     * @return the port it listens on
     */
    public int start(int port, Collection<String> orsIds) throws IOException, LifecycleException {
        SimpleProvider config = new SimpleProvider();
        // the URL mapper takes the service name from the path after /services/
        config.deployTransport("http", new SimpleTargetedChain(new URLMapper(), null, null));
        for (String orsId : orsIds) {
            SOAPService service = new SOAPService(new SdoProvider());
            service.setStyle(Style.MESSAGE);
            // SdoProvider answers the message itself; the provider only needs a class to make
            service.setOption("className", Object.class.getName());
            config.deployService("BEServices/" + orsId, service);
        }
        AxisServer engine = new AxisServer(config);
        // AxisServlet takes an engine from its context only when it bears the servlet's name
        engine.setName(SERVLET);

        tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("cmx-tomcat").toString());
        tomcat.setPort(port);
        Context context = tomcat.addContext("/cmx", null);
        context.addServletContainerInitializer((classes, servletContext) ->
                servletContext.setAttribute(AXIS_ENGINE, engine), null);
        Tomcat.addServlet(context, SERVLET, new AxisServlet());
        context.addServletMappingDecoded("/services/*", SERVLET);
        // the REST services take the rest of /cmx, their URLs being /cmx/cs/<orsId>/...
        Tomcat.addServlet(context, REST_SERVLET, new CsRestServlet());
        context.addServletMappingDecoded("/", REST_SERVLET);
        tomcat.getConnector();
        tomcat.start();
        return tomcat.getConnector().getLocalPort();
    }

    public void stop() throws LifecycleException {
        if (tomcat != null) {
            tomcat.stop();
            tomcat.destroy();
            tomcat = null;
        }
    }
}
