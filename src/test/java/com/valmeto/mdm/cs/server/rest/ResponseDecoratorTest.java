/*
 * Defines SDO types for a Person root that holds a paged Address list. It fills a Person with one
 * address on a page of two records and runs ResponseDecorator over it for a request to
 * Person/12.json with depth=2. The links of the root, the pager and the item are joined into one
 * string and compared, so each level's links and their order are checked together.
 */
package com.valmeto.mdm.cs.server.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.quanotro.mrm.repository.util.SampleRepository;
import com.valmeto.mdm.cs.server.HelperContextAware;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;

/**
 * Links added to a Person read from the sample ORS, with one page of its addresses.
 */
public class ResponseDecoratorTest {

    /**
     * Person.Root, its Address pager and the address type extend the base co types. The import
     * gives no schema location, so those base types come from the helper context that
     * getSDOHelperContext returns.
     */
    private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'"
            + " xmlns:co='urn:co-base.informatica.mdm' xmlns:ors='urn:co-ors.informatica.mdm'"
            + " targetNamespace='urn:co-ors.informatica.mdm' elementFormDefault='qualified'>"
            + "<xs:import namespace='urn:co-base.informatica.mdm'/>"
            + "<xs:complexType name='Person.Address'><xs:complexContent><xs:extension base='co:Root'/>"
            + "</xs:complexContent></xs:complexType>"
            + "<xs:complexType name='Person.AddressPager'><xs:complexContent><xs:extension base='co:Pager'><xs:sequence>"
            + "<xs:element name='item' type='ors:Person.Address' minOccurs='0' maxOccurs='unbounded'/>"
            + "<xs:element name='link' type='co:Link' minOccurs='0' maxOccurs='unbounded'/>"
            + "</xs:sequence></xs:extension></xs:complexContent></xs:complexType>"
            + "<xs:complexType name='Person.Root'><xs:complexContent><xs:extension base='co:Root'><xs:sequence>"
            + "<xs:element name='Address' type='ors:Person.AddressPager' minOccurs='0'/>"
            + "</xs:sequence></xs:extension></xs:complexContent></xs:complexType></xs:schema>";

    /**
     * Gives the links of one object as rel=href pairs separated by spaces, in list order.
     */
    private static String links(DataObject dataObject) {
        List<?> links = dataObject.getList("link");
        return links.stream().map(l -> ((DataObject) l).getString("rel") + "=" + ((DataObject) l).getString("href"))
                .collect(Collectors.joining(" "));
    }

    @Test
    void recordsAndPagesOfTheResponseGetTheirLinks() throws Exception {
        HelperContext helperContext = new HelperContextAware().getSDOHelperContext("links", SampleRepository.load());
        helperContext.getXSDHelper().define(XSD);
        StepContextImpl context = new StepContextImpl(helperContext, null, "ors1", SampleRepository.load(), null, false);
        context.setHttpRequest(Requests.get("/cs/ors1/Person/12.json", Collections.singletonMap("param:depth", "2")));
        DataObject person = helperContext.getDataFactory().create("urn:co-ors.informatica.mdm", "Person.Root");
        // The rowid is padded with spaces, yet the expected links show plain 12, so the decorator
        // trims it.
        person.setString("rowidObject", "12            ");
        DataObject addresses = person.createDataObject("Address");
        addresses.setInt("firstRecord", 1);
        addresses.setInt("pageSize", 1);
        // First record 1 with page size 1 out of 2 records leaves one more. The next link
        // therefore asks for firstRecord 2, that is 1 + 1, with recordsToReturn 1 and the same
        // search token, and no backward link is expected on a first page.
        addresses.setInt("recordCount", 2);
        addresses.setString("searchToken", "T1");
        DataObject address = addresses.createDataObject("item");
        address.setString("rowidObject", "34");

        // The self links keep the request's depth parameter because addSelfLink is given its name.
        // Each add call returns the decorator, and decorate walks the whole Person tree.
        new ResponseDecorator(context).addSelfLink("depth").addParentLink().addChildrenLinks().addPagerLinks().decorate(person);

        String base = "http://hub:8080/cmx/cs/ors1/Person/12";
        // The root gets a self link and a children link to its Address collection, and the pager
        // gets only next. The item gets a self link plus a parent link that skips the pager and
        // points at the Person.
        assertEquals("self=" + base + ".json?depth=2 children=" + base + "/Address.json"
                + " | next=" + base + "/Address.json?firstRecord=2&recordsToReturn=1&searchToken=T1"
                + " | self=" + base + "/Address/34.json?depth=2 parent=" + base + ".json",
                links(person) + " | " + links(addresses) + " | " + links(address));
    }
}
