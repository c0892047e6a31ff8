/*
 * Starts a local HTTP endpoint that sends back each SOAP request it gets, with ">Lee<" changed to
 * ">LEE<". It then builds an ORS whose EXTENSIONS config registers that endpoint as a SOAP service
 * and hooks it to the READ_CO_AFTER_EVERYTHING phase of Person. Person 1 is read through the
 * composite-service invoker, and the answer must carry the upper-case last name, so the hook's
 * reply becomes the entity read. Once the server stops, the same request must fail with a
 * CompositeServiceException whose message names a ConnectException.
 */
package com.valmeto.mdm.cs.steps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.UserProfile;
import com.quanotro.sif.server.SifOrs;
import com.sun.net.httpserver.HttpServer;
import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.api.CompositeServiceException;
import com.valmeto.mdm.cs.server.CompositeServiceInvoker;
import com.valmeto.mdm.cs.server.HelperContextAware;
import com.valmeto.mdm.cs.server.invoker.SifImpl;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.util.MetaDataUtils;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;
import mdm.informatica.cs_ors.ReadEntity;
import mdm.informatica.cs_ors.ReadEntityParameters;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;

/**
 * A hook on READ_CO_AFTER_EVERYTHING of Person, whose endpoint answers the person sent with the
 * last name in upper case, read through ReadEntity of the sample ORS.
 */
class CallExternalWSTest {

    @Test
    void aHookAfterTheReadOfTheCoChangesTheEntityRead() throws Exception {
        // Port 0 lets the system pick a free port. The config string reads that port back through
        // getAddress(), so the server has to exist before the config is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // the request's envelope, with the person's last name in upper case, as the answer
            byte[] bytes = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8).replace(">Lee<", ">LEE<")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            // The length is sent as a fixed content length, and the headers must go out before
            // getResponseBody is written.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The WSDL is shared with CallSOAPTest, and its own soap:address is not the one called.
        // The request reaches this server only through the endpointAddress built from the chosen
        // port.
        String ors = SifOrs.create("INSERT INTO C_REPOS_CO_CS_CONFIG VALUES ('SVR1.4       9', 'EXTENSIONS', STRINGTOUTF8('"
                + "<extensionsConfiguration xmlns=\"http://www.valmeto.com/mdm/ExtensionsConfiguration\">"
                + "<wsdl name=\"EchoWsdl\">" + CallSOAPTest.WSDL + "</wsdl>"
                + "<soapService name=\"EchoSvc\" wsdl=\"EchoWsdl\" namespace=\"urn:echo\" serviceName=\"EchoService\""
                + " portName=\"EchoPort\" endpointAddress=\"http://127.0.0.1:" + server.getAddress().getPort() + "/echo\"/>"
                + "<externalCall phase=\"READ_CO_AFTER_EVERYTHING\" entity=\"Person\" soapService=\"EchoSvc\" operation=\"echo\"/>"
                + "</extensionsConfiguration>'))");
        MrmRepository repository = MetaDataUtils.getMrmRepository(ors);
        HelperContext helperContext = new HelperContextAware().getSDOHelperContext(ors, repository);
        UserProfile profile = new UserProfile();
        profile.setUsername("steward");
        StepContextImpl stepContext = new StepContextImpl(helperContext, new SifImpl(new CallContext(ors, "steward", "secret")),
                ors, repository, profile, false);
        SDOFactory factory = new SDOFactory(helperContext);
        // The filter picks the Person node with rowid "1" as the entity that ReadEntity reads.
        CoFilterNode node = factory.create(CoFilterNode.class);
        node.setName("Person");
        node.setKey(factory.create(Key.class));
        node.getKey().setRowid("1");
        ReadEntity request = factory.create(ReadEntity.class);
        request.setParameters(factory.create(ReadEntityParameters.class));
        request.getParameters().setCoFilter(factory.create(CoFilter.class));
        request.getParameters().getCoFilter().setObject(node);
        // The read itself is followed by the hook: the read Person goes to /echo, and the echoed
        // envelope is what comes back under object/Person.
        DataObject answer = new CompositeServiceInvoker().invoke(stepContext, (DataObject) request);
        assertEquals("LEE", answer.getString("object/Person/lastName"));
        // with the endpoint stopped, the request fails with the transport error
        server.stop(0);
        // After stop(0) nothing listens on the port, so the hook's call is refused, and that
        // transport error must surface through the invoker's exception.
        CompositeServiceException e = assertThrows(CompositeServiceException.class,
                () -> new CompositeServiceInvoker().invoke(stepContext, (DataObject) request));
        assertTrue(e.getMessage().contains("ConnectException"), e.getMessage());
    }
}
