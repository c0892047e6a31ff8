/*
 * Tests that MetadataFinder resolves the Hierarchy Management entity and relationship types behind
 * CO roots and relationships on C_PARTY. The HM fixture adds a PARTY_TYPE column, its key
 * constraint, the entity object, two entity types and one relationship type, and then replaces the
 * CO configuration. Each test loads a fresh sample repository with that SQL. It checks that an IN
 * filter on PARTY_TYPE selects the matching type, and that a NOT_IN filter, a relationship in the
 * opposite direction or a base object without entities selects none.
 */
package com.quanotro.mrm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.CORelationship;
import com.quanotro.mrm.repository.beans.schema.HmEntityType;
import com.quanotro.mrm.repository.beans.schema.HmRelationshipType;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.mrm.repository.util.SampleRepository;

/**
 * Finds the Hub Management types of Party COs filtered on their PARTY_TYPE column.
 */
class MetadataFinderTest {

    /**
     * C_PARTY holds HM entities typed by PARTY_TYPE, Person or Org; an Org employs a Person. The
     * Person and Org roots filter PARTY_TYPE IN their type, Anyone filters NOT IN.
     */
    private static final String[] HM = {
        "INSERT INTO C_REPOS_COLUMN (ROWID_COLUMN, ROWID_TABLE, COLUMN_NAME) VALUES ('SVR1.2       5', 'SVR1.1       1', 'PARTY_TYPE')",
        "INSERT INTO C_REPOS_KEY_CONSTRAINT VALUES ('SVR1.3       2', 'C_PARTY_FK_TYPE', 'SVR1.1       1', 'SVR1.1       1')",
        "INSERT INTO C_REPOS_KEY_CONSTRAINT_COL VALUES ('SVR1.16      1', 'SVR1.3       2', 'SVR1.2       5', NULL)",
        "INSERT INTO C_REPOS_HM_ENTITY_OBJECT VALUES ('SVR1.17      1', 'SVR1.1       1', 'SVR1.3       2')",
        "INSERT INTO C_REPOS_HM_ENTITY_TYPE (ROWID_HM_ENTITY_TYPE, ROWID_HM_ENTITY_OBJECT, TYPE_CODE, DISPLAY_NAME) VALUES ('SVR1.18      1', 'SVR1.17      1', 'Person', 'Person'),"
                + " ('SVR1.18      2', 'SVR1.17      1', 'Org', 'Organization')",
        "INSERT INTO C_REPOS_HM_REL_TYPE VALUES ('SVR1.19      1', 'Employs', 'Employs', NULL, 'SVR1.18      2', 'SVR1.18      1', NULL, NULL, NULL)",
        "UPDATE C_REPOS_CO_CS_CONFIG SET DATA = STRINGTOUTF8("
                + "'<coConfiguration xmlns=\"http://www.valmeto.com/mdm/COConfiguration\" version=\"1\">"
                + "<coRoot name=\"Person\" hubObject=\"C_PARTY\"><field name=\"type\" column=\"PARTY_TYPE\"><filter operator=\"IN\"><value>Person</value></filter></field></coRoot>"
                + "<coRoot name=\"Org\" hubObject=\"C_PARTY\"><field name=\"type\" column=\"PARTY_TYPE\"><filter operator=\"IN\"><value>Org</value></filter></field></coRoot>"
                + "<coRoot name=\"Anyone\" hubObject=\"C_PARTY\"><field name=\"type\" column=\"PARTY_TYPE\"><filter operator=\"NOT_IN\"><value>Org</value></filter></field></coRoot>"
                + "<relationship name=\"Employs\" hubObject=\"C_PARTY\"><from object=\"Org\"/><to object=\"Person\"/></relationship>"
                + "<relationship name=\"WorksFor\" hubObject=\"C_PARTY\"><from object=\"Person\"/><to object=\"Org\"/></relationship>"
                + "</coConfiguration>') WHERE CONFIG_TYPE = 'COMPOSITE_OBJECTS'"};

    /**
     * Each root's IN filter selects the one entity type whose code equals its value.
     */
    @Test
    void entityAndRelationshipTypesFollowTheFilters() throws Exception {
        // Loads the sample with the HM fixture run in array order: rows first, then the CO
        // configuration rewrite.
        MrmRepository repository = SampleRepository.load(HM);
        MetadataFinder finder = new MetadataFinder(repository);
        // `codes` joins with commas, so the single string "Person" means exactly one type was
        // found; two types would read "Person,Org".
        assertEquals("Person", codes(finder.findEntityTypes(root(repository, "Person"))));
        assertEquals("Org", codes(finder.findEntityTypes(root(repository, "Org"))));
        // Employs runs from Org to Person, the same direction as the relationship type row, so
        // that type is found.
        Collection<HmRelationshipType> employs = finder.find((CORelationship<?>) COUtil.getNode(repository.getCOConfig(), "Employs"));
        assertEquals("Employs", employs.iterator().next().getCode());
        // Exactly one relationship type matches.
        assertEquals(1, employs.size());
    }

    @Test
    void noInFilterOrTheWrongDirectionFindsNothing() throws Exception {
        // Same fixture as above, loaded again so this test has its own repository.
        MrmRepository repository = SampleRepository.load(HM);
        MetadataFinder finder = new MetadataFinder(repository);
        // Anyone's filter is NOT_IN, which is expected to select no entity types.
        assertTrue(finder.findEntityTypes(root(repository, "Anyone")).isEmpty());
        // the relationship type runs from Org to Person only
        assertTrue(finder.find((CORelationship<?>) COUtil.getNode(repository.getCOConfig(), "WorksFor")).isEmpty());
        // a CO on a base object without entities has no types
        MrmRepository plain = SampleRepository.load();
        assertTrue(new MetadataFinder(plain).findEntityTypes(root(plain, "Person")).isEmpty());
    }

    /**
     * Casts the named CO node to a root; used here only for the Person, Org and Anyone roots.
     */
    private static COSimple<?, ?> root(MrmRepository repository, String name) {
        return (COSimple<?, ?>) COUtil.getNode(repository.getCOConfig(), name);
    }

    /**
     * Joins the codes in the collection's iteration order.
     */
    private static String codes(Collection<HmEntityType> types) {
        return types.stream().map(HmEntityType::getCode).collect(Collectors.joining(","));
    }
}
