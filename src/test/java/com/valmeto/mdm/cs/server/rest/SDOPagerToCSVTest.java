/*
 * Prepares once a two-item page of Person matches and two user preferences in the master database.
 * It then writes the page as CSV through SDOPagerToCSV with different projections, system-field
 * settings and users. The csv helper turns plain strings into the suppliers the resolve methods
 * take and collects the output in a StringWriter. The csv_default user finds no preferences, so it
 * gets commas and no byte-order mark, while csv_semicolon gets its own separator and a byte-order
 * mark.
 */
package com.valmeto.mdm.cs.server.rest;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.bind.DatatypeConverter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.quanotro.mrm.repository.util.SampleRepository;
import com.quanotro.sam.UserProfile;
import com.quanotro.sif.server.SifOrs;
import com.torsanor.cmx.server.datalayer.DataSourceConnectionData;
import com.valmeto.mdm.cs.server.HelperContextAware;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.valmeto.mdm.cs.steps.pager.PagerItemAccess;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;

/**
 * A page of search results on the sample ORS's Person written as CSV.
 */
public class SDOPagerToCSVTest {

    /**
     * PersonMatch pairs a score with a Person.Root, the type that the sample repository's helper
     * context already defines, and the pager holds a list of such matches.
     */
    private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'"
            + " xmlns:co='urn:co-base.informatica.mdm' xmlns:ors='urn:co-ors.informatica.mdm'"
            + " targetNamespace='urn:co-ors.informatica.mdm' elementFormDefault='qualified'>"
            + "<xs:import namespace='urn:co-base.informatica.mdm'/>"
            + "<xs:complexType name='PersonMatch'><xs:sequence>"
            + "<xs:element name='score' type='xs:int' minOccurs='0'/>"
            + "<xs:element name='object' type='ors:Person.Root' minOccurs='0'/>"
            + "</xs:sequence></xs:complexType>"
            + "<xs:complexType name='PersonMatchPager'><xs:complexContent><xs:extension base='co:Pager'><xs:sequence>"
            + "<xs:element name='item' type='ors:PersonMatch' minOccurs='0' maxOccurs='unbounded'/>"
            + "</xs:sequence></xs:extension></xs:complexContent></xs:complexType></xs:schema>";

    /**
     * A fixed instant, so the expected date text can be derived from it in the test instead of
     * being written out.
     */
    private static final Date CREATED = new Date(1767225600000L);

    private static StepContextImpl context;

    private static DataObject pager;

    @BeforeAll
    static void page() throws Exception {
        SifOrs.create();
        try (Connection c = DataSourceConnectionData.createMasterDatabaseConnection(false).getDatabaseConnection();
                Statement s = c.createStatement()) {
            // MERGE with KEY updates the row when ROWID_DATABASE already exists and inserts it
            // otherwise, so setup does not fail if the row is there.
            s.execute("MERGE INTO C_REPOS_DATABASE (ROWID_DATABASE, DATABASE_ID) KEY (ROWID_DATABASE)"
                    + " VALUES ('CMX.MASTER    ', 'CMX_SYSTEM')");
            // With this preference the output for csv_semicolon shows fields separated by a
            // semicolon.
            s.execute("INSERT INTO C_REPOS_USER_PREFERENCE VALUES ('csv_semicolon', '/', 'CSVColumnSeparator', ';|')");
            // Makes the output for csv_semicolon begin with the byte-order mark U+FEFF.
            s.execute("INSERT INTO C_REPOS_USER_PREFERENCE VALUES ('csv_semicolon', '/', 'writeBOM', 'true')");
        }
        HelperContext helperContext = new HelperContextAware().getSDOHelperContext("csv", SampleRepository.load());
        helperContext.getXSDHelper().define(XSD);
        context = context("csv_default", helperContext);
        pager = helperContext.getDataFactory().create("urn:co-ors.informatica.mdm", "PersonMatchPager");
        // The first last name contains a comma, which comma-separated output has to quote; the
        // second person leaves lastName unset.
        add(pager, 97, "12", "Ann", "Lee, Jr.");
        add(pager, 80, "13", "Bo", null);
    }

    private static StepContextImpl context(String user, HelperContext helperContext) throws Exception {
        UserProfile profile = new UserProfile();
        profile.setUsername(user);
        StepContextImpl stepContext = new StepContextImpl(helperContext, null, "ors1", SampleRepository.load(), profile, false);
        stepContext.setHttpRequest(Requests.get("/cs/ors1/Person.csv", Collections.emptyMap()));
        return stepContext;
    }

    private static void add(DataObject pager, int score, String rowid, String firstName, String lastName) {
        DataObject item = pager.createDataObject("item");
        item.setInt("score", score);
        DataObject person = item.createDataObject("object");
        person.setString("rowidObject", rowid);
        // label and the system fields creator and createDate are filled in but do not appear in
        // the default output.
        person.setString("label", firstName);
        person.setString("firstName", firstName);
        if (lastName != null) {
            person.setString("lastName", lastName);
        }
        person.setString("creator", "admin");
        person.setDate("createDate", CREATED);
    }

    /**
     * The type-name supplier returns null, and the item access is taken from the pager itself.
     */
    private static String csv(StepContextImpl stepContext, String fields, String readSystemFields) throws Exception {
        SDOPagerToCSV toCsv = new SDOPagerToCSV(stepContext);
        StringWriter out = new StringWriter();
        toCsv.toCsv(pager, PagerItemAccess.getPagerItemAccess(pager), new PrintWriter(out),
                SDOPagerToCSV.resolveProjection(() -> fields), SDOPagerToCSV.resolveReadSystemFields(() -> readSystemFields),
                toCsv.resolveTypeName(() -> null));
        return out.toString();
    }

    @Test
    void pagerIsExportedToCsv() throws Exception {
        // With no projection and no system fields, the columns are score and then the person's own
        // fields. The comma inside the first last name is quoted, and the unset lastName leaves an
        // empty last field.
        assertEquals("score,rowidObject,firstName,lastName\n97,12,Ann,\"Lee, Jr.\"\n80,13,Bo,\n", csv(context, null, null));
    }

    @Test
    void projectionSystemFieldsAndUserPreferencesShapeTheCsv() throws Exception {
        // The expected createDate text is formatted here from the same instant the items hold.
        GregorianCalendar created = new GregorianCalendar();
        created.setTime(CREATED);
        String date = DatatypeConverter.printDateTime(created);
        // For csv_semicolon the projection picks and orders lastName and creator, the separator is
        // a semicolon, the comma needs no quotes, and the unset lastName is written as a pair of
        // quotes. An empty projection gives every column, as null does, and true appends the
        // system fields in a fixed order, with unset indicator fields written as 0 and other unset
        // fields left empty. Projection entries are split at commas without trimming.
        assertAll(() -> assertEquals("\uFEFFlastName;creator\nLee, Jr.;admin\n\"\";admin\n",
                        csv(context("csv_semicolon", context.getHelperContext()), "lastName,creator", "yes")),
                () -> assertEquals("score,rowidObject,firstName,lastName,creator,createDate,updatedBy,lastUpdateDate,"
                        + "consolidationInd,deletedInd,deletedBy,deletedDate,lastRowidSystem,dirtyInd,interactionId,hubStateInd\n"
                        + "97,12,Ann,\"Lee, Jr.\",admin," + date + ",,,0,0,,,,0,,0\n80,13,Bo,,admin," + date + ",,,0,0,,,,0,,0\n",
                        csv(context, "", "true")),
                () -> assertEquals(Arrays.asList("a", " b"), SDOPagerToCSV.resolveProjection(() -> "a, b")));
    }
}
