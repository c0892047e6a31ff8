/*
 * Starts the hub server against an in-memory H2 database that holds the sample hub, the sample
 * party data and one extra role filter row, and runs every test against that single server. The
 * settings must be added to AppProperties before Initialization starts, because the server reads
 * its master database connection from them; stop runs once after all tests. post sends a SOAP
 * envelope with Basic credentials to the BEServices endpoint of the ORS, and get sends a REST GET
 * under the composite-service path. Both return the status followed by the body, so one assertion
 * can check the two together. The last test skips HTTP and calls the composite-service bean
 * through the local EJB lookup.
 */
package com.valmeto.mdm.cs.server.soap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.quanotro.common.xml.sdo.SDOFactory;
import com.torsanor.cmx.server.Initialization;
import com.torsanor.cmx.server.LocalEjbLookupFactory;
import com.torsanor.util.AppProperties;
import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.api.CompositeService;
import com.valmeto.mdm.cs.api.CompositeServiceException;
import com.valmeto.mdm.cs.api.DataObjectWrapper;
import com.valmeto.mdm.cs.client.LocalEjbCompositeServiceClient;

import commonj.sdo.helper.HelperContext;
import mdm.informatica.cs_ors.GetMetadata;
import mdm.informatica.cs_ors.GetMetadataParameters;

/**
 * Starts the hub server on the sample hub and calls its composite services over SOAP and REST.
 */
class SdoProviderTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the loading connection closes, so
     * the server's own connections still see the loaded data; MODE=Oracle lets the Oracle-style
     * SQL of the scripts run on H2.
     */
    private static final String URL = "jdbc:h2:mem:soaphub;MODE=Oracle;DB_CLOSE_DELAY=-1";

    /**
     * The ORS name ends both the SOAP endpoint path in post and every REST URL built by rest.
     */
    private static final String ORS = "localhost-hub-CMX_ORS";

    /**
     * Shared by the metadata test and the wrong-password test, so those two requests differ only
     * in their credentials.
     */
    private static final String GET_METADATA = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soapenv:Body><getMetadata xmlns=\"urn:cs-ors.informatica.mdm\"><parameters><objectName>Person</objectName>"
            + "</parameters></getMetadata></soapenv:Body></soapenv:Envelope>";

    @BeforeAll
    static void start() throws Exception {
        // This connection is closed as soon as the scripts have run, so the data outlives it only
        // through DB_CLOSE_DELAY.
        try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
            // When the build sets no basedir, the example scripts are resolved against the working
            // directory.
            s.execute("RUNSCRIPT FROM '" + Paths.get(System.getProperty("basedir", "."), "examples", "sample-hub.sql") + "'");
            s.execute("RUNSCRIPT FROM '" + Paths.get(System.getProperty("basedir", "."), "examples", "sample-party.sql") + "'");
            // The condition of this role filter admits only the last names Lee and Kim, and the
            // listCO test expects exactly those two people back; the doubled single quotes escape
            // the quotes inside the SQL string literal.
            s.execute("INSERT INTO C_REPOS_SAM_ROLE_FILTER VALUES ('SVR1.8       1', 'SVR1.6       2', 'SVR1.1       1',"
                    + " 'LAST_NAME IN (''Lee'', ''Kim'')')");
        }
        Map<String, String> settings = new HashMap<>();
        settings.put("cmx.server.masterdatabase.url", URL);
        settings.put("cmx.server.masterdatabase.schema", "CMX_SYSTEM");
        settings.put("cmx.server.masterdatabase.user", "sa");
        settings.put("cmx.server.masterdatabase.password", "");
        AppProperties.getInstance().addProperties(settings);
        // Starting only after the scripts and properties are in place means the server finds a
        // filled master database on its first connection.
        Initialization.getInstance().start();
    }

    @AfterAll
    static void stop() {
        Initialization.getInstance().stop();
    }

    /**
     * @return the HTTP status, then the body of the answer
     */
    private static String post(String user, String password, String envelope) throws Exception {
        // The port comes from the running server, so this works only after start has run.
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + Initialization.getInstance().getSoapPort()
                + "/cmx/services/BEServices/" + ORS).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        http.setRequestProperty("SOAPAction", "\"\"");
        // Basic authentication: user and password are joined by a colon, encoded as UTF-8, then
        // Base64.
        http.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        try (OutputStream out = http.getOutputStream()) {
            out.write(envelope.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and reads the status, which then decides which stream
        // holds the body.
        int status = http.getResponseCode();
        // For a status of 400 or more HttpURLConnection throws from getInputStream, so the body is
        // read from the error stream instead.
        try (InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream()) {
            return status + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * @return the HTTP status, then the body of the answer to a GET of the REST path under /cmx/cs/ORS
     */
    private static String get(String credentials, String path) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(rest(path)).openConnection();
        // A null argument sends no Authorization header at all, which the 401 test relies on;
        // otherwise the argument is already "user:password".
        if (credentials != null) {
            http.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        int status = http.getResponseCode();
        try (InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream()) {
            return status + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String rest(String path) {
        // rest("") is the bare base URL; the paging test strips it from an absolute link to get
        // back a path that get can accept.
        return "http://localhost:" + Initialization.getInstance().getSoapPort() + "/cmx/cs/" + ORS + path;
    }

    @Test
    void restReadsARecordAndListsAPageWithTheirLinks() throws Exception {
        String record = get("steward:steward", "/Person/1.json");
        // Links are absolute URLs built from the running port; the JSON checks include the exact
        // newline and indentation between href and rel, so a change in the JSON layout breaks
        // them.
        assertTrue(record.startsWith("200 ") && record.contains("\"firstName\" : \"Ann\"")
                && record.contains("\"href\" : \"" + rest("/Person/1.json") + "\",\n            \"rel\" : \"self\"")
                && record.contains("\"href\" : \"" + rest("/Person/1/Address.json") + "\",\n            \"rel\" : \"children\""),
                record);
        String children = get("steward:steward", "/Person/1/Address.xml");
        assertTrue(children.startsWith("200 ") && children.contains("Oslo") && children.contains("Bergen")
                && children.contains("<co:href>" + rest("/Person/1/Address/12.xml") + "</co:href>")
                && children.contains("<co:href>" + rest("/Person/1.xml") + "</co:href>"), children);
        String page = get("steward:steward", "/Person.xml?recordsToReturn=2");
        // With recordsToReturn=2 the page holds the first two of the four people, and its next
        // link starts at record 3 and carries a search token; the ampersands appear as &amp;
        // because the answer is XML.
        assertTrue(page.contains("Ann") && page.contains("Bob") && !page.contains("Cy")
                && page.contains(rest("/Person.xml?firstRecord=3&amp;recordsToReturn=2&amp;searchToken=")), page);
        // The greedy (?s).* makes the regex capture the last href that is followed only by
        // whitespace and a next rel; the &amp; escapes are then undone so the link can be used as
        // a URL.
        String next = page.replaceAll("(?s).*<co:href>([^<]*)</co:href>\\s*<co:rel>next.*", "$1").replace("&amp;", "&");
        String nextPage = get("steward:steward", next.substring(rest("").length()));
        assertTrue(nextPage.contains("Cy") && nextPage.contains("Di") && !nextPage.contains("Ann"), nextPage);
        // The fields parameter limits the CSV header and each row to the named columns; all four
        // people appear because steward has no role filter.
        assertEquals("200 firstName,lastName\nAnn,Lee\nBob,Kim\nCy,Orr\nDi,Fox\n",
                get("steward:steward", "/Person.csv?fields=firstName,lastName"));
    }

    @Test
    void restRefusesAnUnknownUserAndAnswersAFailureWithItsCode() throws Exception {
        // Both a missing header and a wrong password give 401 on the REST side.
        assertTrue(get(null, "/Person/1.json").startsWith("401 "));
        assertTrue(get("steward:wrong", "/Person/1.json").startsWith("401 "));
        String missing = get("steward:steward", "/Person/999.json");
        // A missing record answers 500 with the error code at the start of the body, while an
        // unknown entity name answers 404.
        assertTrue(missing.startsWith("500 SIP-14404"), missing);
        assertTrue(get("steward:steward", "/Nothing/1.json").startsWith("404 "));
    }

    @Test
    void getMetadataOverSoapGivesTheEntitysMetadata() throws Exception {
        String answer = post("admin", "admin", GET_METADATA);
        assertTrue(answer.startsWith("200 "), answer);
        assertTrue(answer.contains("getMetadataReturn") && answer.contains("Person") && answer.contains("Address"), answer);
    }

    /**
     * The role filter of user reader reads the ORS through the step context that the invoker makes.
     */
    @Test
    void listCoOverSoapKeepsToTheUsersRoleFilter() throws Exception {
        // Sent as reader, whose role filter holds the last-name condition inserted in start, so
        // only two of the people may come back.
        String answer = post("reader", "reader", "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soapenv:Body><listCO xmlns=\"urn:cs-ors.informatica.mdm\" xmlns:cs=\"urn:cs-base.informatica.mdm\">"
                + "<parameters><coFilter><cs:object><cs:name>Person</cs:name></cs:object></coFilter></parameters></listCO>"
                + "</soapenv:Body></soapenv:Envelope>");
        assertTrue(answer.startsWith("200 ") && answer.contains("Ann") && answer.contains("Bob") && !answer.contains("Cy"),
                answer);
    }

    @Test
    void aWrongPasswordIsRefused() throws Exception {
        String answer = post("admin", "wrong", GET_METADATA);
        // Over SOAP a wrong password comes back as a 500 fault whose body carries the error code,
        // not as a 401.
        assertTrue(answer.startsWith("500 "), answer);
        assertTrue(answer.contains("SIP-50201"), answer);
    }

    @Test
    void aRequestOfOtherSchemasIsRefused() throws Exception {
        CallContext ctx = new CallContext(ORS, "steward", "steward");
        // The helper context and the request are built before the repository version is set, so
        // only the invoke call carries that version.
        HelperContext helperContext = new LocalEjbCompositeServiceClient(new Properties()).getHelperContext(ctx);
        SDOFactory factory = new SDOFactory(helperContext);
        GetMetadata request = factory.create(GetMetadata.class);
        request.setParameters(factory.create(GetMetadataParameters.class));
        request.getParameters().setObjectName("Person");
        ctx.setReposVersion("1999-01-01 00:00:00.0");
        CompositeService bean = LocalEjbLookupFactory.getEjbLookup().lookup(CompositeService.BEAN_NAME, CompositeService.class);
        CompositeServiceException e = assertThrows(CompositeServiceException.class,
                () -> bean.invoke(ctx, new DataObjectWrapper(helperContext, (commonj.sdo.DataObject) request, true)));
        // The bean refuses the call with SIP-50020 instead of answering it.
        assertEquals("SIP-50020", e.getErrorCode());
    }
}
