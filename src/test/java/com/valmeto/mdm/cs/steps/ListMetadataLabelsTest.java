package com.valmeto.mdm.cs.steps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.quanotro.mrm.repository.util.SampleRepository;

/**
 * The labels of the nodes and fields of the sample's CO and view, with the Party data and the
 * country lookup, the Person CO labelled "Persona" and its first name "Given name".
 */
class ListMetadataLabelsTest {

    @Test
    void givesTheLabelOfEachNodeAndFieldOfTheEntitiesAndViews() throws Exception {
        Map<String, String> labels = new ListMetadataLabels(SampleRepository.load(script("sample-party.sql"),
                script("sample-lookup.sql"), "UPDATE C_REPOS_CO_CS_CONFIG SET DATA = STRINGTOUTF8(REPLACE(REPLACE(UTF8TOSTRING(DATA),"
                        + " '<coRoot name=\"Person\"', '<coRoot name=\"Person\" label=\"Persona\"'),"
                        + " '<field name=\"firstName\"', '<field name=\"firstName\" label=\"Given name\"'))"
                        + " WHERE CONFIG_TYPE = 'COMPOSITE_OBJECTS'")).generate(Locale.ENGLISH);
        assertEquals("Persona", labels.get("Person.label"));
        assertEquals("Given name", labels.get("Person.firstName"));
        assertEquals("lastName", labels.get("Person.lastName"));
        assertEquals("Address", labels.get("Person.Address.label"));
        assertEquals("city", labels.get("Person.Address.city"));
        // a reference is a field of its node
        assertEquals("country", labels.get("Person.country"));
        // a view takes the labels of its CO's root, and those of the CO fields its own fields read
        assertEquals("Persona", labels.get("PersonView.label"));
        assertEquals("Given name", labels.get("PersonView.firstName"));
        assertEquals("city", labels.get("PersonView.Address.city"));
    }

    private static String script(String name) {
        return "RUNSCRIPT FROM '" + Paths.get(System.getProperty("basedir", "."), "examples", name).toAbsolutePath() + "'";
    }
}
