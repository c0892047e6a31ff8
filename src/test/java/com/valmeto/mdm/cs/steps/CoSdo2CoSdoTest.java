/*
 * Tests CoSdo2CoSdo.reapply, which copies one CO data object onto another built from a small
 * schema: Party with names and repeating Addr items keyed by rowidObject. The first case shows
 * that set values overwrite, unset ones clear, list items with a matching rowid change in place,
 * and items without a rowid are appended. The second case, with the flag true, shows that a value
 * the source leaves unset keeps the target's value.
 */
package com.valmeto.mdm.cs.steps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.quanotro.mrm.repository.util.SampleRepository;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;

import java.util.List;

import org.eclipse.persistence.sdo.helper.SDOHelperContext;
import org.junit.jupiter.api.Test;

class CoSdo2CoSdoTest {

    /**
     * Every element is optional, so a property can be left unset and told apart from a set one.
     */
    private static final String XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:t=\"urn:t\""
            + " targetNamespace=\"urn:t\">"
            + "<xs:complexType name=\"Addr\"><xs:sequence><xs:element name=\"rowidObject\" type=\"xs:string\" minOccurs=\"0\"/>"
            + "<xs:element name=\"city\" type=\"xs:string\" minOccurs=\"0\"/></xs:sequence></xs:complexType>"
            + "<xs:complexType name=\"Party\"><xs:sequence><xs:element name=\"rowidObject\" type=\"xs:string\" minOccurs=\"0\"/>"
            + "<xs:element name=\"firstName\" type=\"xs:string\" minOccurs=\"0\"/>"
            + "<xs:element name=\"lastName\" type=\"xs:string\" minOccurs=\"0\"/>"
            + "<xs:element name=\"address\" type=\"t:Addr\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>"
            + "</xs:sequence></xs:complexType></xs:schema>";

    /**
     * addresses is read as pairs of rowid and city, so it must have an even length. For example
     * "A1","Oslo","A2","Bergen" gives two items; a null rowid leaves that item without one.
     */
    private static DataObject party(HelperContext hc, String firstName, String lastName, String... addresses) {
        DataObject party = hc.getDataFactory().create("urn:t", "Party");
        // Both parties share rowidObject "1", so the roots are matched to each other.
        party.setString("rowidObject", "1");
        party.setString("firstName", firstName);
        // A null lastName leaves the property unset rather than setting it to null.
        if (lastName != null) {
            party.setString("lastName", lastName);
        }
        for (int i = 0; i < addresses.length; i += 2) {
            DataObject address = party.createDataObject("address");
            if (addresses[i] != null) {
                address.setString("rowidObject", addresses[i]);
            }
            address.setString("city", addresses[i + 1]);
        }
        return party;
    }

    @Test
    void changesApplyToTheItemsOfTheSameRowidAndNewItemsAreAdded() throws Exception {
        HelperContext hc = new SDOHelperContext();
        hc.getXSDHelper().define(XSD);
        StepContextImpl context = new StepContextImpl(hc, null, "ors1", SampleRepository.load(), null, true);
        DataObject original = party(hc, "Bo", "Lee", "A1", "Oslo", "A2", "Bergen");

        // The source has firstName Ann, no lastName, A1 with Turku, and a rowid-less item with
        // Lund.
        new CoSdo2CoSdo(context).reapply(party(hc, "Ann", null, "A1", "Turku", null, "Lund"), original);

        assertEquals("Ann", original.getString("firstName"));
        // not set in the source: cleared unless the copy skips what the source leaves unset
        assertNull(original.getString("lastName"));
        List<?> items = original.getList("address");
        // The three items are A1 changed to Turku, A2 kept as Bergen because the source lacks A2,
        // and Lund appended at the end.
        assertEquals(3, items.size());
        assertEquals("Turku", ((DataObject) items.get(0)).getString("city"));
        assertEquals("Bergen", ((DataObject) items.get(1)).getString("city"));
        assertEquals("Lund", ((DataObject) items.get(2)).getString("city"));

        DataObject kept = party(hc, "Bo", "Lee");
        // With true, the unset lastName of the source leaves "Lee" in the target.
        new CoSdo2CoSdo(context, true).reapply(party(hc, "Ann", null), kept);
        assertEquals("Lee", kept.getString("lastName"));
    }
}
