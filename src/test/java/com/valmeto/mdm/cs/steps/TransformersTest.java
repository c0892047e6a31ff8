/*
 * Runs the two transformer kinds against a newly created ORS. GroupTransformation copies a Person
 * into a PersonView through the repository's first configured PersonView group. CleanseTransformer
 * runs one cleanse function described by a transformation built in the test. Each test builds its
 * own ORS, repository, helper context and step context, with no user profile.
 */
package com.valmeto.mdm.cs.steps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torsanor.cmx.server.datalayer.DataSourceConnectionData;
import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CVInputElement;
import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CVOutputElement;
import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CVTransformationElement;
import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.server.HelperContextAware;
import com.valmeto.mdm.cs.server.invoker.SifImpl;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.valmeto.mdm.sdo.cs.base.ValidationError;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.mrm.repository.beans.schema.CVGroup;
import com.quanotro.mrm.repository.beans.schema.CVTransformation;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sif.server.SifOrs;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

class TransformersTest {

    /**
     * The first name is padded with two spaces on each side, so results show whether a step
     * trimmed it. Last name is left unset; one Address item carries city Oslo.
     */
    private static DataObject person(HelperContext hc) {
        DataObject person = hc.getDataFactory().create("urn:co-ors.informatica.mdm", "Person.Root");
        person.setString("rowidObject", "12");
        person.setString("firstName", "  ann  ");
        DataObject address = person.createDataObject("Address").createDataObject("item");
        address.setString("city", "Oslo");
        return person;
    }

    /**
     * The trailing arguments are read in triples: kind, port name, field. A kind of "in" makes an
     * input and any other word an output. Their count must be a multiple of three, or the loop
     * reads past the array.
     */
    private static CVTransformation transformation(String type, String function, String statusOutput,
            String statusSuccess, String... inputsAndOutputs) {
        CVTransformationElement element = new CVTransformationElement();
        element.setType(type);
        element.setFunction(function);
        element.setStatusOutput(statusOutput);
        element.setStatusSuccess(statusSuccess);
        for (int i = 0; i < inputsAndOutputs.length; i += 3) {
            if ("in".equals(inputsAndOutputs[i])) {
                CVInputElement input = new CVInputElement();
                input.setName(inputsAndOutputs[i + 1]);
                input.setField(inputsAndOutputs[i + 2]);
                element.getInput().add(input);
            } else {
                CVOutputElement output = new CVOutputElement();
                output.setName(inputsAndOutputs[i + 1]);
                output.setField(inputsAndOutputs[i + 2]);
                element.getOutput().add(output);
            }
        }
        return new CVTransformation(element);
    }

    @Test
    void groupTransformationCopiesPersonIntoPersonView() throws Exception {
        // Creates an ORS with no extra SQL, so only the sample's own configuration applies.
        String ors = SifOrs.create();
        MrmRepository repository = MetaDataUtils.getMrmRepository(new DataSourceConnectionData(ors, null, "CMX_ORS", false));
        HelperContext hc = new HelperContextAware().getSDOHelperContext(ors, repository);
        StepContextImpl context = new StepContextImpl(hc, new SifImpl(new CallContext(ors, "steward", "secret")), ors,
                repository, null, true);
        // Uses the first group of the PersonView mapping from the repository's transformation
        // configuration.
        CVGroup group = repository.getTransformationConfig().findCo2View("PersonView").getGroups().get(0);
        // The view is a PersonView child created under a PersonView container object from the CO
        // ORS types.
        DataObject view = context.getRepository().getCoOrsTypes().createObject("PersonView").createDataObject("PersonView");
        DataObject person = person(hc);
        // Lee is set so the cleanse inside the group has a value to upper-case.
        person.setString("lastName", "Lee");

        // Problems are returned as validation errors rather than thrown, so an empty collection
        // means the group ran cleanly.
        Collection<ValidationError> errors = new GroupTransformation(repository, context, new BESourceQuery())
                .transformGroup(group, person, view);

        assertTrue(errors.isEmpty());
        // The padding survives, so the group maps firstName as a plain copy, without trimming.
        assertEquals("  ann  ", view.getString("firstName"));
        // the sample's cleanse transformation of the last name
        assertEquals("LEE", view.getString("lastName"));
        // the system fields go along with the mapped ones
        assertEquals("12", view.getString("rowidObject"));
    }

    @Test
    void cleanseTransformationRunsTheFunctionThroughSif() throws Exception {
        String ors = SifOrs.create();
        MrmRepository repository = MetaDataUtils.getMrmRepository(new DataSourceConnectionData(ors, null, "CMX_ORS", false));
        HelperContext hc = new HelperContextAware().getSDOHelperContext(ors, repository);
        StepContextImpl context = new StepContextImpl(hc, new SifImpl(new CallContext(ors, "steward", "secret")), ors,
                repository, null, true);
        DataObject person = person(hc);
        DataObject target = hc.getDataFactory().create("urn:co-ors.informatica.mdm", "Person.Root");

        // Trim maps firstName from "  ann  " to "ann" on the target.
        List<ValidationError> errors = new CleanseTransformer(repository, context,
                transformation("cleanse", "General|Trim", null, null, "in", "Input", "firstName", "out", "Output", "firstName"),
                new BESourceQuery()).transform(person, target);
        // Concatenate reads its inputs from the source person, not the trimmed target: "12" plus "
        // ann  " gives "12  ann  ". The errors of this call are not checked.
        new CleanseTransformer(repository, context,
                transformation("cleanse", "General|Concatenate", null, null, "in", "Input1", "rowidObject",
                        "in", "Input2", "firstName", "out", "Output", "lastName"),
                new BESourceQuery()).transform(person, target);

        assertTrue(errors.isEmpty());
        assertEquals("ann", target.getString("firstName"));
        assertEquals("12  ann  ", target.getString("lastName"));

        // a status output that does not match the success pattern is an error, and nothing is written
        DataObject untouched = hc.getDataFactory().create("urn:co-ors.informatica.mdm", "Person.Root");
        // Output is both the result and the status port. Its value, the upper-cased name, does not
        // match the success pattern OK, so the result is reported and not written.
        errors = new CleanseTransformer(repository, context,
                transformation("cleanse", "General|Upper Case", "Output", "OK", "in", "Input", "firstName",
                        "out", "Output", "lastName"),
                new BESourceQuery()).transform(person, untouched);
        assertEquals(1, errors.size());
        assertEquals("SIP-50024", errors.get(0).getCode());
        // The error points at the input field, qualified with the entity name.
        assertEquals("[Person.firstName]", new ArrayList<>(errors.get(0).getField()).toString());
        assertNull(untouched.getString("lastName"));

        // the hub has no such function
        StepException e = assertThrows(StepException.class, () -> new CleanseTransformer(repository, context,
                transformation("cleanse", "General|Reverse", null, null, "in", "Input", "firstName"),
                new BESourceQuery()).transform(person, target));
        assertEquals("SIP-50025", e.getErrorCode());
    }
}
