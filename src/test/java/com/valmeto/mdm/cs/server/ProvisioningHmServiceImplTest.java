/*
 * Checks the Hub Management provisioning service against the sample repository plus the statements
 * in HM. Listing and validation load the repository in memory through SampleRepository.load(HM),
 * while migration needs a real ORS from ClientTest.sampleOrs(HM) because it writes CO
 * configuration that is then read back. The validation tests build coConfiguration XML from the
 * root, hierarchy and relationship helpers and compare the error IDs and related entities
 * returned.
 */
package com.valmeto.mdm.cs.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.torsanor.cmx.server.datalayer.JdbcConnectionData;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.valmeto.mdm.cs.api.ejb.ProvisioningHm2COHierarchy;
import com.valmeto.mdm.cs.api.ejb.ProvisioningHmRelationshipType;
import com.valmeto.mdm.cs.api.ejb.ProvisioningValidationError;
import com.valmeto.mdm.util.MetaDataUtils;
import com.valmeto.mdm.validation.ClientTest;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.COHierarchy;
import com.quanotro.mrm.repository.beans.schema.COHierarchyRelationship;
import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.util.SampleRepository;

/**
 * The HM provisioning service on the sample ORS with one Hub Management hierarchy, Workforce: C_PARTY
 * holds entities typed by PARTY_TYPE, Individual or Company, and C_PARTY_REL relationships of the
 * type Employment, from an Individual to a Company, whose PUT package adds REL_DESC.
 */
class ProvisioningHmServiceImplTest {

    /**
     * Statements run in array order, and later ones refer to rowids inserted by earlier ones, such
     * as constraint columns to their constraints and relationship types to entity types and the
     * relationship object; the closing CREATE TABLE adds the physical C_PARTY_REL table.
     */
    private static final String[] HM = {
        "UPDATE C_REPOS_TABLE SET HM_IND = 1 WHERE ROWID_TABLE = 'SVR1.1       1'",
        "INSERT INTO C_REPOS_TABLE (ROWID_TABLE, TABLE_NAME, DISPLAY_NAME, TYPE_IND, HM_IND) VALUES ('SVR1.1       3', 'C_PARTY_REL', 'Party Rel', 1, 1)",
        "INSERT INTO C_REPOS_COLUMN (ROWID_COLUMN, ROWID_TABLE, COLUMN_NAME, DISPLAY_NAME) VALUES"
                + " ('SVR1.2       5', 'SVR1.1       1', 'PARTY_TYPE', 'Party Type'), ('SVR1.2       6', 'SVR1.1       3', 'PARTY_ID1', 'Party 1'),"
                + " ('SVR1.2       7', 'SVR1.1       3', 'PARTY_ID2', 'Party 2'), ('SVR1.2       8', 'SVR1.1       3', 'REL_TYPE_CODE', 'Rel Type'),"
                + " ('SVR1.2       9', 'SVR1.1       3', 'HIERARCHY_CODE', 'Hierarchy'), ('SVR1.2      10', 'SVR1.1       3', 'REL_DESC', 'Description')",
        "INSERT INTO C_REPOS_KEY_CONSTRAINT VALUES ('SVR1.3       2', 'C_PARTY_FK_TYPE', 'SVR1.1       1', 'SVR1.1       1'),"
                + " ('SVR1.3       3', 'C_PARTY_REL_FK_1', 'SVR1.1       3', 'SVR1.1       1'), ('SVR1.3       4', 'C_PARTY_REL_FK_2', 'SVR1.1       3', 'SVR1.1       1'),"
                + " ('SVR1.3       5', 'C_PARTY_REL_FK_TYPE', 'SVR1.1       3', 'SVR1.1       3'), ('SVR1.3       6', 'C_PARTY_REL_FK_HIER', 'SVR1.1       3', 'SVR1.1       3')",
        "INSERT INTO C_REPOS_KEY_CONSTRAINT_COL VALUES ('SVR1.16      1', 'SVR1.3       2', 'SVR1.2       5', NULL),"
                + " ('SVR1.16      2', 'SVR1.3       3', 'SVR1.2       6', NULL), ('SVR1.16      3', 'SVR1.3       4', 'SVR1.2       7', NULL),"
                + " ('SVR1.16      4', 'SVR1.3       5', 'SVR1.2       8', NULL), ('SVR1.16      5', 'SVR1.3       6', 'SVR1.2       9', NULL)",
        "INSERT INTO C_REPOS_HM_ENTITY_OBJECT VALUES ('SVR1.17      1', 'SVR1.1       1', 'SVR1.3       2')",
        "INSERT INTO C_REPOS_HM_ENTITY_TYPE (ROWID_HM_ENTITY_TYPE, ROWID_HM_ENTITY_OBJECT, TYPE_CODE, DISPLAY_NAME, SETTINGS) VALUES"
                + " ('SVR1.18      1', 'SVR1.17      1', 'Individual', 'Individual', 'Color=#00ff00'), ('SVR1.18      2', 'SVR1.17      1', 'Company', 'Company', NULL)",
        "INSERT INTO C_REPOS_HM_REL_OBJECT VALUES ('SVR1.20      1', 'SVR1.1       3', 'SVR1.3       5', 'SVR1.3       6', 0)",
        "INSERT INTO C_REPOS_HM_REL_OBJECT_FKS VALUES ('SVR1.27      1', 'SVR1.20      1', 'SVR1.3       3'), ('SVR1.27      2', 'SVR1.20      1', 'SVR1.3       4')",
        "INSERT INTO C_REPOS_HM_REL_TYPE VALUES ('SVR1.19      1', 'Employment', 'Employed by', NULL, 'SVR1.18      1', 'SVR1.18      2',"
                + " 'ENTITY_1_TO_ENTITY_2', NULL, 'SVR1.20      1')",
        "INSERT INTO C_REPOS_HM_HIERARCHY VALUES ('SVR1.21      1', 'Workforce', 'Workforce', 'Who works where')",
        "INSERT INTO C_REPOS_HM_RELATIONSHIP VALUES ('SVR1.22      1', 'SVR1.19      1', 'SVR1.21      1')",
        "INSERT INTO C_REPOS_HM_SANDBOX VALUES ('1', 'Master', 'Master sandbox')",
        "INSERT INTO C_REPOS_QUERY_GROUP (ROWID_QUERY_GROUP, GROUP_NAME) VALUES ('SVR1.28      1', 'HM')",
        "INSERT INTO C_REPOS_QUERY VALUES ('SVR1.24      1', 'SVR1.28      1', 'PARTY_REL_PUT', 'SELECT REL_DESC FROM C_PARTY_REL')",
        "INSERT INTO C_REPOS_PACKAGE (ROWID_PACKAGE, PACKAGE_NAME, ROWID_QUERY) VALUES ('SVR1.23      1', 'PARTY_REL_PUT', 'SVR1.24      1')",
        "INSERT INTO C_REPOS_HM_PACKAGE VALUES ('SVR1.25      1', 'SVR1.23      1', '1', '6', 'SVR1.19      1')",
        "INSERT INTO C_REPOS_HM_PACKAGE_COLUMN VALUES ('SVR1.26      1', 'SVR1.25      1', 'SVR1.2      10')",
        "CREATE TABLE C_PARTY_REL (ROWID_OBJECT CHAR(14), PARTY_ID1 CHAR(14), PARTY_ID2 CHAR(14), REL_TYPE_CODE VARCHAR2(50),"
                + " HIERARCHY_CODE VARCHAR2(50), REL_DESC VARCHAR2(100))"};

    /**
     * JUnit makes a new test instance for each test method, so every test gets its own service
     * instance.
     */
    private final ProvisioningHmService service = new ProvisioningHmServiceImpl();

    @Test
    void listsTheHierarchyWithItsEntityAndRelationshipTypes() throws Exception {
        MrmRepository repository = SampleRepository.load(HM);
        assertEquals("Workforce", service.getHmHierarchies(repository).get(0).getName());
        // Individual's color comes from its settings text and Company has none, which string
        // concatenation prints as "null".
        assertEquals("Individual:#00ff00,Company:null", service.getHmEntityTypes(repository).stream()
                .map(type -> type.getName() + ":" + type.getColor()).collect(Collectors.joining(",")));
        List<ProvisioningHmRelationshipType> relationshipTypes = service.getHmRelationshipTypes(repository);
        ProvisioningHmRelationshipType employment = relationshipTypes.get(0);
        assertEquals(1, relationshipTypes.size());
        // Joins six values into one string so one assertion covers the whole Employment type.
        assertEquals("Employment Employed by ENTITY_1_TO_ENTITY_2 Individual Company Workforce",
                String.join(" ", employment.getName(), employment.getDisplayName(), employment.getDirection(),
                        employment.getEntityType1().getName(), employment.getEntityType2().getName(),
                        employment.getHierarchies().get(0).getName()));
    }

    @Test
    void migrationWritesRootsAndTheRelationshipIntoTheOrs() throws Exception {
        // Migration writes to the ORS, so this test needs a real ORS rather than an in-memory
        // repository.
        JdbcConnectionData ors = new JdbcConnectionData("CMX_ORS", ClientTest.sampleOrs(HM), "sa", "", "CMX_ORS");
        MrmRepository repository = MetaDataUtils.getMrmRepository(ors);
        ProvisioningHm2COHierarchy description = new ProvisioningHm2COHierarchy();
        description.setCoHierarchyName("workforce");
        description.setRootHmEntityTypeName("Company");
        description.setHmHierarchyName("Workforce");
        // Passes the ORS's current CO configuration, so migration adds to it and keeps what is
        // there.
        service.migrateHierarchy(ors, repository, description, repository.getCOConfig().getDataObject().getData());

        // The repository is read again from the ORS so the assertions see what migration wrote,
        // not the repository object passed in.
        MrmRepository reloaded = MetaDataUtils.getMrmRepository(ors);
        // The existing Person root stays first, followed by the Company and Individual roots made
        // from the entity types.
        assertEquals("Person,Company,Individual", reloaded.getCOConfig().getCoRoots().stream().map(CORoot::getName)
                .collect(Collectors.joining(",")));
        CORoot company = reloaded.getCOConfig().findCoRootsByName("Company").iterator().next();
        assertEquals("PARTY_TYPE IN [Company]", filter(company.getCoFields().get(0)));
        // The hierarchy is found under the HM name Workforce, not under the CO hierarchy name
        // workforce set on the description.
        COHierarchy hierarchy = reloaded.getCOConfig().findHierarchy("Workforce").get();
        assertEquals("Company", hierarchy.getRoot());
        COHierarchyRelationship relationship = hierarchy.getCoHierarchyRelationships().get(0);
        // The relationship's name joins from-type, relationship type and to-type, and each
        // constraint reads table|column|table|column, with PARTY_ID1 leading from Individual and
        // PARTY_ID2 to Company.
        assertEquals("IndividualEmploymentCompany C_PARTY_REL ENTITY_1_TO_ENTITY_2 Individual C_PARTY_REL|PARTY_ID1|C_PARTY|ROWID_OBJECT"
                + " Company C_PARTY_REL|PARTY_ID2|C_PARTY|ROWID_OBJECT",
                String.join(" ", relationship.getName(), relationship.getHubObject(), relationship.getDirection().value(),
                        relationship.getFrom().getObject(), relationship.getFrom().getConstraint(),
                        relationship.getTo().getObject(), relationship.getTo().getConstraint()));
        // The type and hierarchy columns get IN filters with their codes, while REL_DESC from the
        // PUT package has no operator and an empty value list.
        assertEquals("REL_TYPE_CODE IN [Employment],HIERARCHY_CODE IN [Workforce],REL_DESC null []",
                relationship.getCoFields().stream().map(ProvisioningHmServiceImplTest::filter).collect(Collectors.joining(",")));
    }

    @Test
    void migrationWritesACoConfigIntoAnOrsWithoutOne() throws Exception {
        // The delete is appended so it runs after every HM statement and removes the ORS's
        // composite-object configuration.
        String[] sql = Arrays.copyOf(HM, HM.length + 1);
        sql[HM.length] = "DELETE FROM C_REPOS_CO_CS_CONFIG WHERE CONFIG_TYPE = 'COMPOSITE_OBJECTS'";
        JdbcConnectionData ors = new JdbcConnectionData("CMX_ORS", ClientTest.sampleOrs(sql), "sa", "", "CMX_ORS");
        ProvisioningHm2COHierarchy description = new ProvisioningHm2COHierarchy();
        description.setCoHierarchyName("workforce");
        description.setRootHmEntityTypeName("Company");
        description.setHmHierarchyName("Workforce");
        service.migrateHierarchy(ors, MetaDataUtils.getMrmRepository(ors), description,
                "<coConfiguration xmlns=\"http://www.valmeto.com/mdm/COConfiguration\" version=\"2\"/>".getBytes(StandardCharsets.UTF_8));
        assertEquals("Company,Individual", MetaDataUtils.getMrmRepository(ors).getCOConfig().getCoRoots().stream()
                .map(CORoot::getName).collect(Collectors.joining(",")));
    }

    @Test
    void aHierarchyOnAnEntityTypeTheRepositoryLacksGetsAnError() throws Exception {
        // Robot filters on an entity type the entity object lacks, which yields exactly one error;
        // the Builds relationship itself adds none.
        Set<ProvisioningValidationError> errors = validate("Workforce",
                root("Company", "Company") + root("Robot", "Robot") + hierarchy("Workforce", "Company", relationship("Builds", "Robot", "Company")));
        ProvisioningValidationError error = errors.iterator().next();
        assertEquals(1, errors.size());
        assertEquals("HM_ENTITY_TYPE_MISSING", error.getErrorId());
        assertEquals("CO root Robot filters on entity type Robot, which its entity object does not have.", error.getMessage());
        assertEquals("{Robot=ENTITY}", error.getRelatedEntities().toString());
    }

    @Test
    void theValidatorRefusesMissingRootsTakenNamesAndAnUnknownHierarchy() throws Exception {
        Set<ProvisioningValidationError> errors = validate("Workforce", root("Company", "Company")
                + hierarchy("Workforce", "Nobody", relationship("Company", "Company", "Ghost")));
        // Sorting makes the order fixed: a missing to-root Ghost and a missing hierarchy root
        // Nobody each give CO_ROOT_MISSING, and the relationship named Company, the same name as a
        // root, gives SIP-MV-13012.
        assertEquals("CO_ROOT_MISSING [Company, Ghost],CO_ROOT_MISSING [Workforce, Nobody],SIP-MV-13012 [Company]",
                errors.stream().map(e -> e.getErrorId() + " " + e.getRelatedEntities().keySet())
                        .sorted().collect(Collectors.joining(",")));
        assertEquals("{Company=RELATIONSHIP}", errors.stream().filter(e -> e.getErrorId().startsWith("SIP"))
                .findAny().get().getRelatedEntities().toString());
        // A hierarchy name the repository lacks throws instead of being returned as a validation
        // error.
        assertThrows(ReposException.class, () -> validate("Elsewhere", root("Company", "Company")));
    }

    private Set<ProvisioningValidationError> validate(String hierarchyName, String elements) throws Exception {
        String model = "<coConfiguration xmlns=\"http://www.valmeto.com/mdm/COConfiguration\" version=\"2\">" + elements + "</coConfiguration>";
        // Each call loads a fresh in-memory repository, so validation never sees data written by
        // another test.
        return service.validateHierarchy(SampleRepository.load(HM), hierarchyName, model.getBytes(StandardCharsets.UTF_8));
    }

    private static String root(String name, String entityType) {
        // Every root built here is on C_PARTY with one field that filters PARTY_TYPE with IN on
        // the given entity type.
        return "<coRoot name=\"" + name + "\" hubObject=\"C_PARTY\"><field name=\"partyType\" column=\"PARTY_TYPE\">"
                + "<filter operator=\"IN\"><value>" + entityType + "</value></filter></field></coRoot>";
    }

    private static String hierarchy(String name, String root, String relationships) {
        return "<hierarchy name=\"" + name + "\" root=\"" + root + "\">" + relationships + "</hierarchy>";
    }

    private static String relationship(String name, String from, String to) {
        // The relationship gives only the object names, with no constraints.
        return "<relationship name=\"" + name + "\" hubObject=\"C_PARTY_REL\"><from object=\"" + from + "\"/><to object=\"" + to + "\"/></relationship>";
    }

    private static String filter(COField field) {
        // The values print in list form, for example "[Company]" or "[]", and an absent operator
        // prints as "null".
        return field.getColumnName() + " " + field.getFilterOperator() + " " + field.getFilterValues();
    }
}
