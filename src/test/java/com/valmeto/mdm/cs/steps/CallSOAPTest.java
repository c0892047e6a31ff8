/*
 * Tests CallSOAP and the "soap" transformation of GroupTransformation against a local echo
 * endpoint. extensions(port) gives an SQL insert of an EXTENSIONS config that holds the WSDL, a
 * service EchoSvc at the endpoint's port, and a SOAP header with a token; SampleRepository.load
 * applies it. echoServer notes two values for each request, its SOAPAction header and whether the
 * token arrived, and answers "Hello " followed by the request's name. The tests cover a direct
 * call, a record-to-request-and-back mapping, and the errors for a missing config or service.
 */
package com.valmeto.mdm.cs.steps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CVGroupElement;
import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CVInputElement;
import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CVOutputElement;
import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CVTransformationElement;
import com.valmeto.mdm.cs.server.HelperContextAware;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.valmeto.mdm.sdo.cs.base.ValidationError;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.CVGroup;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.util.SampleRepository;
import com.sun.net.httpserver.HttpServer;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.eclipse.persistence.sdo.helper.SDOHelperContext;
import org.junit.jupiter.api.Test;

class CallSOAPTest {

    /**
     * Defines one document/literal operation echo, with SOAP action urn:echo#echo, input element
     * tns:echo and output element tns:echoResponse. Its soap:address is never the one contacted,
     * because the configured endpointAddress points at the test server.
     */
    static final String WSDL = "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\""
            + " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:tns=\"urn:echo\" targetNamespace=\"urn:echo\">"
            + "<message name=\"echoIn\"><part name=\"body\" element=\"tns:echo\"/></message>"
            + "<message name=\"echoOut\"><part name=\"body\" element=\"tns:echoResponse\"/></message>"
            + "<portType name=\"EchoPortType\"><operation name=\"echo\"><input message=\"tns:echoIn\"/>"
            + "<output message=\"tns:echoOut\"/></operation></portType>"
            + "<binding name=\"EchoBinding\" type=\"tns:EchoPortType\">"
            + "<soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>"
            + "<operation name=\"echo\"><soap:operation soapAction=\"urn:echo#echo\"/>"
            + "<input><soap:body use=\"literal\"/></input><output><soap:body use=\"literal\"/></output></operation></binding>"
            + "<service name=\"EchoService\"><port name=\"EchoPort\" binding=\"tns:EchoBinding\">"
            + "<soap:address location=\"http://127.0.0.1/unused\"/></port></service></definitions>";

    /**
     * Defines only the request type echo, with one string element name. echoResponse has no type
     * here, which is why the answer's type is checked before it is queried.
     */
    private static final String XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:echo\">"
            + "<xs:complexType name=\"echo\"><xs:sequence><xs:element name=\"name\" type=\"xs:string\"/></xs:sequence>"
            + "</xs:complexType></xs:schema>";

    /**
     * The soapHeader body is escaped XML, so it is stored as text in the config and sent as an
     * auth element holding "token". The echo server looks for ">token</" to record whether it
     * arrived.
     */
    private static String extensions(int port) {
        return "INSERT INTO C_REPOS_CO_CS_CONFIG VALUES ('SVR1.4       9', 'EXTENSIONS', STRINGTOUTF8('"
                + "<extensionsConfiguration xmlns=\"http://www.valmeto.com/mdm/ExtensionsConfiguration\" version=\"1\">"
                + "<wsdl name=\"EchoWsdl\">" + WSDL + "</wsdl>"
                + "<soapService name=\"EchoSvc\" wsdl=\"EchoWsdl\" namespace=\"urn:echo\" serviceName=\"EchoService\""
                + " portName=\"EchoPort\" endpointAddress=\"http://127.0.0.1:" + port + "/echo\">"
                + "<soapHeader>&lt;auth xmlns=\"urn:echo\"&gt;token&lt;/auth&gt;</soapHeader></soapService>"
                + "</extensionsConfiguration>'))";
    }

    /**
     * Builds the context on ORS "ors1" with no SIF client and no user profile; only the helper
     * context and repository are passed in.
     */
    private static StepContextImpl context(HelperContext hc, MrmRepository repository) {
        return new StepContextImpl(hc, null, "ors1", repository, null, true);
    }

    /**
     * @return a started endpoint that greets the name of each request, noting its SOAP action and
     *         whether the configured header came with it
     */
    private static HttpServer echoServer(List<String> seen) throws Exception {
        // Port 0 picks a free port, which callers pass to extensions(port) through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String request = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            // Each request adds two entries in this order: the SOAPAction header, then "true" or
            // "false". One call gives a list of size 2.
            seen.add(exchange.getRequestHeaders().getFirst("SOAPAction"));
            seen.add(String.valueOf(request.contains(">token</")));
            // The optional prefix lets both "<name>" and "<ns0:name>" match. For example
            // "<ns0:name>Ann<" yields "Ann"; with no match the greeting becomes "Hello ?".
            Matcher name = Pattern.compile("<(?:\\w+:)?name>([^<]*)<").matcher(request);
            String answer = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
                    + "<echoResponse xmlns=\"urn:echo\"><greeting>Hello " + (name.find() ? name.group(1) : "?")
                    + "</greeting></echoResponse></S:Body></S:Envelope>";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    @Test
    void callSendsTheSdoToTheServiceAndReadsItsAnswer() throws Exception {
        List<String> seen = new ArrayList<>();
        HttpServer server = echoServer(seen);
        try {
            // A fresh context needs the XSD defined so that the type ("urn:echo", "echo") exists
            // for create.
            HelperContext hc = new SDOHelperContext();
            hc.getXSDHelper().define(XSD);
            DataObject input = hc.getDataFactory().create("urn:echo", "echo");
            input.setString("name", "Ann");
            MrmRepository repository = SampleRepository.load(extensions(server.getAddress().getPort()));

            // The call marshals the input into the request body, posts it to EchoSvc's endpoint,
            // and returns the answer's body content as an SDO.
            DataObject output = new CallSOAP(context(hc, repository)).call("EchoSvc", "echo", input);

            // The boolean tells XMLSourceQuery whether the answer came back as the open sequenced
            // type, which decides how "greeting" is looked up.
            XMLSourceQuery query = new XMLSourceQuery("OpenSequencedType".equals(output.getType().getName()));
            // The cast selects String.valueOf(Object), so a null result prints as "null" rather
            // than matching another overload. The SOAPAction value in seen keeps its surrounding
            // quotes, as SOAP 1.1 sends it.
            assertEquals("Hello Ann", String.valueOf((Object) query.getObject(output, "greeting")));
            // the WSDL's SOAP action and the configured header go with the request
            assertEquals("[\"urn:echo#echo\", true]", seen.toString());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    void soapTransformationMapsTheRecordIntoTheRequestAndTheAnswerBack() throws Exception {
        HttpServer server = echoServer(new ArrayList<>());
        try {
            MrmRepository repository = SampleRepository.load(extensions(server.getAddress().getPort()));
            // The context is built from the repository, so the Person.Root type exists, and the
            // echo type is added to it from the XSD.
            HelperContext hc = new HelperContextAware().getSDOHelperContext("soap", repository);
            hc.getXSDHelper().define(XSD);
            // The same Person record serves as both source and target of the group, so the
            // greeting lands on the record that gave the name.
            DataObject person = hc.getDataFactory().create("urn:co-ors.informatica.mdm", "Person.Root");
            person.setString("firstName", "Bo");
            CVGroupElement groupElement = new CVGroupElement();
            groupElement.setSource(".");
            // "." for both source and target applies the group at the record's root.
            groupElement.setTarget(".");
            CVTransformationElement transformation = new CVTransformationElement();
            transformation.setType("soap");
            transformation.setFunction("EchoSvc|echo");
            CVInputElement input = new CVInputElement();
            input.setName("name");
            // The request's name element takes the value of the record's firstName, here "Bo".
            input.setField("firstName");
            transformation.getInput().add(input);
            CVOutputElement output = new CVOutputElement();
            output.setName("greeting");
            // The answer's greeting is written to the record's lastName, so "Hello Bo" is expected
            // there.
            output.setField("lastName");
            transformation.getOutput().add(output);
            groupElement.getTransformation().add(transformation);

            // transformGroup returns validation errors, and an empty collection means the mapping
            // succeeded.
            Collection<ValidationError> errors = new GroupTransformation(repository, context(hc, repository),
                    new BESourceQuery()).transformGroup(new CVGroup(groupElement), person, person);

            assertTrue(errors.isEmpty());
            assertEquals("Hello Bo", person.getString("lastName"));

            // a service the config does not hold fails when the transformation is made
            transformation.setFunction("Other|echo");
            // An unknown service is reported as a thrown StepException, not as a validation error
            // in the returned collection.
            assertThrows(StepException.class, () -> new GroupTransformation(repository, context(hc, repository),
                    new BESourceQuery()).transformGroup(new CVGroup(groupElement), person, person));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void aServiceMissingFromTheExtensionsConfigFailsTheCall() throws Exception {
        // No endpoint runs in this test; both failures come from looking up the configuration.
        HelperContext hc = new SDOHelperContext();
        hc.getXSDHelper().define(XSD);
        DataObject input = hc.getDataFactory().create("urn:echo", "echo");

        StepException noConfig = assertThrows(StepException.class,
                () -> new CallSOAP(context(hc, SampleRepository.load())).call("EchoSvc", "echo", input));
        assertTrue(noConfig.getMessage().contains("EXTENSIONS configuration is not configured"), noConfig.getMessage());

        StepException noService = assertThrows(StepException.class,
                () -> new CallSOAP(context(hc, SampleRepository.load(extensions(1)))).call("Other", "echo", input));
        assertTrue(noService.getMessage().contains("SOAP Service 'Other' is not found"), noService.getMessage());
    }
}
