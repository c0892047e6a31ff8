/*
 * Builds a ReadEntity request and its reply as SDO objects from a helper context over the sample
 * repository, saves each to XML and loads it back, then checks that every value set on them
 * survives. The factory and the XML helper share one context, so loading resolves the same types
 * the factory created.
 */
package mdm.informatica.cs_ors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.eclipse.persistence.sdo.helper.SDOHelperContext;
import org.junit.jupiter.api.Test;

import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.mrm.repository.util.SampleRepository;
import com.valmeto.mdm.cs.server.HelperContextAware;
import com.valmeto.mdm.sdo.co.base.BaseObject;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;
import com.valmeto.mdm.sdo.cs.base.Key;

import commonj.sdo.DataObject;
import commonj.sdo.helper.XMLHelper;

/**
 * The ReadEntity request and its reply as the SDO context of the sample ORS defines them.
 */
public class ReadEntityTypesTest {

    /**
     * Namespace URI the objects are saved under.
     */
    private static final String CS_ORS = "urn:cs-ors.informatica.mdm";

    /**
     * Saves the object as the named root element in that namespace and parses the text again,
     * returning the new root object; the cast to the caller's type is unchecked, so a wrong type
     * fails only where the result is used.
     */
    @SuppressWarnings("unchecked")
    private static <T> T roundTrip(XMLHelper xmlHelper, Object object, String element) {
        String xml = xmlHelper.save((DataObject) object, CS_ORS, element);
        return (T) xmlHelper.load(xml).getRootObject();
    }

    @Test
    void readEntityAndItsReturnRoundTrip() throws Exception {
        SDOHelperContext context = new HelperContextAware().getSDOHelperContext("read", SampleRepository.load());
        SDOFactory factory = new SDOFactory(context);
        // A fixed instant keeps the expected text the same on every run; both sides of the check
        // print it with Date.toString, so the time zone does not change the outcome.
        Date date = new Date(1767225600000L);

        ReadEntity request = factory.create(ReadEntity.class);
        request.setParameters(factory.create(ReadEntityParameters.class));
        CoFilter coFilter = factory.create(CoFilter.class);
        coFilter.setObject(factory.create(CoFilterNode.class));
        coFilter.getObject().setName("Person");
        coFilter.getObject().setKey(factory.create(Key.class));
        coFilter.getObject().getKey().setRowid("12");
        // Two states, to check that a list keeps its order through the XML.
        coFilter.getObject().setRecordState(Arrays.asList("ACTIVE", "PENDING"));
        request.getParameters().setCoFilter(coFilter);
        request.getParameters().setEffectiveDate(date);
        request.getParameters().setReadSystemFields(true);
        request.getParameters().setDefaultPageSize(BigInteger.TEN);
        // The reloaded request is a new object graph; only it is read by the checks below.
        ReadEntity loadedRequest = roundTrip(context.getXMLHelper(), request, "readEntity");

        ReadEntityReturn reply = factory.create(ReadEntityReturn.class);
        BaseObject object = factory.create(BaseObject.class);
        object.setRowidObject("12");
        object.setLabel("Ann");
        object.setEffectivePeriod(factory.create(EffectivePeriod.class));
        object.getEffectivePeriod().setStartDate(date);
        reply.setObject(object);
        ReadEntityReturn loadedReply = roundTrip(context.getXMLHelper(), reply, "readEntityReturn");

        ReadEntityParameters params = loadedRequest.getParameters();
        CoFilterNode node = params.getCoFilter().getObject();
        // The loaded object is cast so that its BaseObject getters can be read.
        BaseObject loadedObject = (BaseObject) loadedReply.getObject();
        // One string holds every checked value, so a failure shows all of them at once; copying
        // the record states into an ArrayList gives its bracketed, comma-separated form whatever
        // list the load returns.
        assertEquals("Person 12 [ACTIVE, PENDING] true 10 " + date + " | 12 Ann " + date,
                node.getName() + " " + node.getKey().getRowid() + " " + new ArrayList<>(node.getRecordState()) + " "
                + params.isReadSystemFields() + " " + params.getDefaultPageSize() + " " + params.getEffectiveDate()
                + " | " + loadedObject.getRowidObject() + " " + loadedObject.getLabel() + " "
                + loadedObject.getEffectivePeriod().getStartDate());
    }
}
