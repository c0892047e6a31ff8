/*
 * Builds an SDO helper context from a repository's CO config and checks the generated types: base
 * object roots, pager types for many children, request and return types, an XML round trip, and a
 * reference to a lookup typed as that lookup.
 */
package com.quanotro.mrm.repository.beans.schema;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.quanotro.mrm.repository.util.SampleRepository;
import com.valmeto.mdm.cs.server.CoSdoTypeHelper;
import com.valmeto.mdm.cs.server.HelperContextAware;
import com.valmeto.mdm.sdo.cs.base.CsRequest;

import commonj.sdo.DataObject;
import commonj.sdo.Type;
import commonj.sdo.helper.HelperContext;

/**
 * The SDO types generated from the CO config of the sample ORS: Person with its many Address child.
 */
public class CoXsdGeneratorTest {

    /**
     * Namespace of the generated composite object types.
     */
    private static final String CO_ORS = "urn:co-ors.informatica.mdm";

    /**
     * Namespace of the generated request and return types.
     */
    private static final String CS_ORS = "urn:cs-ors.informatica.mdm";

    @Test
    void contextHasTheTypesOfTheEntitiesAndTheirRequests() throws Exception {
        HelperContext context = new HelperContextAware().getSDOHelperContext("coors", SampleRepository.load());
        Type root = context.getTypeHelper().getType(CO_ORS, "Person.Root");
        // Address is a many child, so the root's property is typed with a pager whose items
        // property holds Person.Address.
        Type addresses = root.getProperty("Address").getType();

        DataObject person = context.getDataFactory().create(CO_ORS, "Person");
        // The Person wrapper holds the root under a property of the same name; Address then gets a
        // pager and one item with a city.
        DataObject personRoot = person.createDataObject("Person");
        personRoot.setString("firstName", "Ann");
        personRoot.createDataObject("Address").createDataObject("item").setString("city", "Oslo");
        // Saved under the element person and loaded back, so the checks cover the XML the types
        // produce and not only the objects in memory.
        String xml = context.getXMLHelper().save(person, CO_ORS, "person");
        DataObject loaded = context.getXMLHelper().load(xml).getRootObject();

        // assertAll runs each check and reports every failure together; the last check reads the
        // loaded copy by SDO path, where item[1] is the first item.
        assertAll(() -> assertTrue(CoSdoTypeHelper.isBaseObjectType(root)),
                () -> assertEquals("commonj.sdo/String", root.getProperty("firstName").getType().getURI() + "/"
                        + root.getProperty("firstName").getType().getName()),
                () -> assertTrue(CoSdoTypeHelper.isPagerType(addresses)),
                () -> assertEquals("Person.Address", CoSdoTypeHelper.getItemsProperty(addresses).getType().getName()),
                () -> assertEquals("Person.Root", context.getTypeHelper().getType(CS_ORS, "ReadPersonReturn")
                        .getProperty("object").getType().getProperty("Person").getType().getName()),
                () -> assertTrue(context.getDataFactory().create(CS_ORS, "ReadPerson") instanceof CsRequest),
                () -> assertEquals("Ann Oslo", loaded.getString("Person/firstName") + " "
                        + loaded.getString("Person/Address/item[1]/city")));
    }

    @Test
    void referenceToALookupIsOfTheLookupsType() throws Exception {
        // Replaces the sample's CO configuration with one holding a lookup LUCity on C_ADDRESS and
        // a Person root whose city is a reference to it.
        MrmRepository repository = SampleRepository.load("UPDATE C_REPOS_CO_CS_CONFIG SET DATA = STRINGTOUTF8("
                + "'<coConfiguration xmlns=\"http://www.valmeto.com/mdm/COConfiguration\" version=\"2\">"
                + "<lookup name=\"LUCity\" hubObject=\"C_ADDRESS\"><field name=\"city\" column=\"CITY\"/></lookup>"
                + "<coRoot name=\"Person\" hubObject=\"C_PARTY\"><field name=\"firstName\" column=\"FIRST_NAME\"/>"
                + "<referenceOne name=\"city\" object=\"LUCity\" constraint=\"C_ADDRESS|PARTY_ID|C_PARTY|ROWID_OBJECT\"/>"
                + "</coRoot></coConfiguration>') WHERE CONFIG_TYPE = 'COMPOSITE_OBJECTS'");
        HelperContext context = new HelperContextAware().getSDOHelperContext("coors-lookup", repository);
        // Person.Root is created directly, without the Person wrapper, since only its city
        // property is checked.
        DataObject person = context.getDataFactory().create(CO_ORS, "Person.Root");
        DataObject city = person.createDataObject("city");

        // The referenced child takes the lookup's own type, counts as a lookup against the CO
        // config and is still a base object type.
        assertAll(() -> assertEquals("LUCity", city.getType().getName()),
                () -> assertTrue(CoSdoTypeHelper.isLookUp(repository.getCOConfig(), city)),
                () -> assertTrue(CoSdoTypeHelper.isBaseObjectType(city.getType())));
    }
}
