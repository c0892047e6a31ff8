/*
 * Tests how ViewTransformUtil maps between items of the sample view PersonView and the Person CO
 * through the CO2View transformation. It checks path lookups both ways, the CO fields behind a
 * view field and a group's transformations, including the system fields. One test removes the
 * transformation config and expects every lookup to come back empty or null.
 */
package com.quanotro.mrm.repository.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.quanotro.mrm.repository.beans.schema.AbstractCVGroup;
import com.quanotro.mrm.repository.beans.schema.BENodeTransformation;
import com.quanotro.mrm.repository.beans.schema.InOut;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.ViewField;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;

/**
 * Looks up the CO items of the sample view through its CO2View mapping.
 */
class ViewTransformUtilTest {

    @Test
    void viewAndCoPathsMapBothWays() throws Exception {
        // No SQL is given, so this is the plain sample repository.
        MrmRepository repository = SampleRepository.load();
        ViewRoot view = repository.getViewConfig().getViewRoots().get(0);
        // A CO path maps to the view path of the field it feeds; a nested CO path maps into the
        // nested Address group.
        assertEquals("PersonView.firstName", ViewTransformUtil.findViewPathForCOPath(repository, view, "Person.firstName"));
        assertEquals("PersonView.Address.city", ViewTransformUtil.findViewPathForCOPath(repository, view, "Person.Address.city"));
        // lastName is not in the mapping, so no view path exists and null is returned.
        assertNull(ViewTransformUtil.findViewPathForCOPath(repository, view, "Person.lastName"));

        ViewField city = view.getViewChildByName("Address").getViewFieldByName("city");
        // The BE field found for the view field is the same object the CO config holds for
        // Person.Address.city.
        assertSame(COUtil.getNode(repository.getCOConfig(), "Person.Address.city", true),
                ViewTransformUtil.findBEFieldForViewField(repository, city));
        assertEquals("city", ViewTransformUtil.getCoFieldsFromC2VGroup(repository, city).get(0).getName());
        // The view field's parent node maps back to the Address child of the Person CO.
        assertSame(COUtil.getNode(repository.getCOConfig(), "Person.Address"),
                ViewTransformUtil.findCOItemForViewNode(repository, city.getParent()));
        // no View2CO mapping: nothing is written back
        assertEquals(Collections.emptyList(), ViewTransformUtil.getCoFieldsFromV2CGroup(repository, city));
    }

    @Test
    void unmappedViewFindsNothing() throws Exception {
        // Deleting the TRANSFORMATIONS config removes the CO2View mapping, so the view has no
        // source.
        MrmRepository repository = SampleRepository.load("DELETE FROM C_REPOS_CO_CS_CONFIG WHERE CONFIG_TYPE = 'TRANSFORMATIONS'");
        // PersonView is the first view root in the sample.
        ViewField firstName = repository.getViewConfig().getViewRoots().get(0).getViewFieldByName("firstName");
        // Without the mapping, the CO lookup gives null and the field lookup gives an empty list,
        // not an exception.
        assertNull(ViewTransformUtil.findCOItemForViewField(repository, firstName));
        assertEquals(Collections.emptyList(), ViewTransformUtil.getCoFieldsFromC2VGroup(repository, firstName));
        // the field's label falls back to its name
        assertEquals("firstName", firstName.getMetadata(repository).getLabel());
    }

    @Test
    void groupsCarryTheSystemFields() throws Exception {
        MrmRepository repository = SampleRepository.load();
        // First group of the first CO2View mapping in the sample.
        AbstractCVGroup<?, ?> group = repository.getTransformationConfig().getCo2Views().get(0).getGroups().get(0);
        List<BENodeTransformation> transformations = group.getTransformations(repository);
        // Three transformations, with the system fields last at index 2.
        assertEquals(3, transformations.size());
        BENodeTransformation systemFields = transformations.get(2);
        assertEquals("SYSTEM_FIELDS", systemFields.getType());
        List<? extends InOut> inputs = systemFields.getInputs();
        // rowidObject is the first input and the LABEL constant names the last one.
        assertEquals("rowidObject", inputs.get(0).getField());
        assertEquals(SystemFieldsTransformation.LABEL, inputs.get(inputs.size() - 1).getName());
        // Each input has a matching output.
        assertEquals(inputs.size(), systemFields.getOutputs().size());
        assertTrue(inputs.stream().anyMatch(i -> "hubStateInd".equals(i.getName())));
    }
}
