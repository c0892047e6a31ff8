/*
 * Gets SDO helper contexts from HelperContextAware, each by a name and a repository loaded from a
 * sample ORS, and checks them through XML round trips. roundTrip saves a DataObject as a root
 * element in the cs-ors namespace and loads the result back, so a type passes only if the context
 * can both write and read it. The tests cover the GetMetadata types, recovery after a document
 * that fails to load, and whether a context is reused or built again for the same name.
 */
package com.valmeto.mdm.cs.server;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.eclipse.persistence.sdo.helper.SDOHelperContext;
import org.junit.jupiter.api.Test;

import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.torsanor.cmx.server.datalayer.JdbcConnectionData;
import com.valmeto.mdm.sdo.co.meta.FieldMetadata;
import com.valmeto.mdm.sdo.co.meta.FieldOperations;
import com.valmeto.mdm.sdo.co.meta.NodeMetadata;
import com.valmeto.mdm.sdo.co.meta.ObjectMetadata;
import com.valmeto.mdm.sdo.co.meta.OperationMetadata;
import com.valmeto.mdm.util.MetaDataUtils;
import com.valmeto.mdm.validation.ClientTest;

import commonj.sdo.DataObject;
import commonj.sdo.helper.XMLHelper;
import mdm.informatica.cs_ors.GetMetadata;
import mdm.informatica.cs_ors.GetMetadataParameters;
import mdm.informatica.cs_ors.GetMetadataReturn;

/**
 * Builds the SDO helper context of the sample ORS from its repository.
 */
public class HelperContextAwareTest {

    /**
     * Namespace of the root element that roundTrip saves, the same one the hand-written document
     * below declares.
     */
    private static final String CS_ORS = "urn:cs-ors.informatica.mdm";

    private static MrmRepository load(String url) throws Exception {
        // Each call reads the repository from the ORS again, so a changed repository shows up in
        // the next context request.
        return MetaDataUtils.getMrmRepository(new JdbcConnectionData("CMX_ORS", url, "sa", "", "CMX_ORS"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T roundTrip(XMLHelper xmlHelper, Object object, String element) {
        // The object must be an SDO DataObject, as everything SDOFactory creates in these tests
        // is.
        String xml = xmlHelper.save((DataObject) object, CS_ORS, element);
        return (T) xmlHelper.load(xml).getRootObject();
    }

    @Test
    void contextDefinesTheGetMetadataTypes() throws Exception {
        SDOHelperContext context = new HelperContextAware().getSDOHelperContext("types", load(ClientTest.sampleOrs()));
        SDOFactory factory = new SDOFactory(context);

        GetMetadata request = factory.create(GetMetadata.class);
        request.setParameters(factory.create(GetMetadataParameters.class));
        request.getParameters().setObjectName("Person");
        GetMetadata loadedRequest = roundTrip(context.getXMLHelper(), request, "getMetadata");

        GetMetadataReturn reply = factory.create(GetMetadataReturn.class);
        reply.setObject(factory.create(ObjectMetadata.class));
        NodeMetadata root = factory.create(NodeMetadata.class);
        // Builds a reply tree three levels deep, Person with an Address child that has a city
        // field, so nested types are round-tripped too.
        reply.getObject().setObject(root);
        root.setName("Person");
        NodeMetadata child = factory.create(NodeMetadata.class);
        child.setName("Address");
        root.getChild().add(child);
        FieldMetadata field = factory.create(FieldMetadata.class);
        field.setName("city");
        field.setOperations(factory.create(FieldOperations.class));
        field.getOperations().setUpdate(factory.create(OperationMetadata.class));
        field.getOperations().getUpdate().setAllowed(true);
        child.getField().add(field);
        GetMetadataReturn loadedReply = roundTrip(context.getXMLHelper(), reply, "getMetadataReturn");

        NodeMetadata loadedChild = loadedReply.getObject().getObject().getChild().get(0);
        // Joining all four values into one string makes a single failure show every value that
        // came back.
        assertEquals("Person Address city true", loadedRequest.getParameters().getObjectName() + " "
                + loadedChild.getName() + " " + loadedChild.getField().get(0).getName() + " "
                + loadedChild.getField().get(0).getOperations().getUpdate().isAllowed());
    }

    @Test
    void aDocumentWhoseChangeSummaryFailsToLoadSpoilsNoLaterLoad() throws Exception {
        SDOHelperContext context = new HelperContextAware().getSDOHelperContext("changes", load(ClientTest.sampleOrs()));
        // The changeSummary's sdo:ref points to an ors:No element that the document does not
        // contain, so loading it fails.
        String broken = "<writeEntity xmlns=\"urn:cs-ors.informatica.mdm\" xmlns:ors=\"urn:co-ors.informatica.mdm\""
                + " xmlns:sdo=\"commonj.sdo\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<object xsi:type=\"ors:Person\"><ors:changeSummary><ors:Person sdo:ref=\"#/ns0:writeEntity/ns0:object/ors:No\">"
                + "<ors:lastName>Old</ors:lastName></ors:Person></ors:changeSummary>"
                + "<ors:Person><ors:lastName>New</ors:lastName></ors:Person></object></writeEntity>";
        // Two failed loads in a row must both throw, which shows the first failure left nothing
        // behind that changes the outcome of the second.
        for (int i = 0; i < 2; i++) {
            assertThrows(RuntimeException.class, () -> context.getXMLHelper().load(broken));
        }
        GetMetadata request = new SDOFactory(context).create(GetMetadata.class);
        request.setParameters(new SDOFactory(context).create(GetMetadataParameters.class));
        request.getParameters().setObjectName("Person");
        // A plain round trip on the same context still works after the failures.
        assertEquals("Person", ((GetMetadata) roundTrip(context.getXMLHelper(), request, "getMetadata")).getParameters()
                .getObjectName());
    }

    @Test
    void contextIsBuiltAgainOnlyWhenTheRepositoryChanges() throws Exception {
        String url = ClientTest.sampleOrs();
        HelperContextAware aware = new HelperContextAware();
        // The same name and an unchanged repository return the identical context.
        SDOHelperContext first = aware.getSDOHelperContext("version", load(url));
        SDOHelperContext unchanged = aware.getSDOHelperContext("version", load(url));
        try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement()) {
            // Changing the release's last change date is what marks the repository as changed for
            // the third request.
            s.execute("UPDATE CMX_ORS.C_REPOS_DB_RELEASE SET LAST_CHANGE_DATE = TIMESTAMP '2026-02-01 00:00:00'");
        }
        SDOHelperContext changed = aware.getSDOHelperContext("version", load(url));
        // assertAll reports both checks even if the first fails.
        assertAll(() -> assertSame(first, unchanged), () -> assertNotSame(first, changed));
    }
}
