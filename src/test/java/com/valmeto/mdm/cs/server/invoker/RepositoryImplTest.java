/*
 * Builds a RepositoryImpl from the sample repository in each test and checks how paths resolve.
 * Dotted CO paths give roots, children, lookups, references and relationships as their own
 * implementation classes. View paths give view roots whose child views use the same dotted naming,
 * and getEntityElement answers for both CO and view names. Paths that name no element give null
 * rather than an exception. One test replaces the CO configuration with an SQL update before
 * loading, and another attaches a metadata bundle so labels can be checked against locale
 * fallback.
 */
package com.valmeto.mdm.cs.server.invoker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;

import com.quanotro.mrm.repository.beans.schema.BesMetadataBundle;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.util.SampleRepository;

/**
 * The CO and view elements of the sample ORS (CO Person with child Address, view PersonView) by
 * path. No SDO type is created, so there is no helper context.
 */
class RepositoryImplTest {

    @Test
    void pathsGiveTheElementsOfTheirKind() throws Exception {
        Repository repository = new RepositoryImpl(SampleRepository.load(), null);

        // The same lookup serves roots and children; they are told apart only by the concrete
        // class asserted on the next lines.
        Simple person = repository.getCoElement("Person");
        assertInstanceOf(CoRootImpl.class, person);
        // the root node type holds the fields; the entity type Person holds the root node
        assertEquals(new QName("urn:co-ors.informatica.mdm", "Person.Root"), person.getXmlType());
        assertEquals("C_PARTY", person.getHubObject().getName());
        List<String> names = new ArrayList<>();
        person.getFields().forEach(field -> names.add(field.getName()));
        // the CO fields, then the base object system fields
        assertEquals(List.of("firstName", "lastName", "rowidObject"), names.subList(0, 3));

        Simple address = repository.getCoElement("Person.Address");
        assertInstanceOf(ChildImpl.class, address);
        // A child's full name is its whole dotted path, the same string used to look it up.
        assertEquals("Person.Address", address.getFullName());

        ViewRootImpl view = repository.getViewElement("PersonView");
        assertEquals("Person", view.getCoRootName());
        View child = view.getViews().iterator().next();
        // A child view's full name is prefixed with the view name, not with the name of the CO it
        // maps to.
        assertEquals("PersonView.Address", child.getFullName());
        // Address repeats in the sample, so its view reports many.
        assertTrue(child.isMany());

        // A CO name gives a CO entity and a view name gives a view entity through the same method.
        assertInstanceOf(CoEntityImpl.class, repository.getEntityElement("Person"));
        assertInstanceOf(ViewEntityImpl.class, repository.getEntityElement("PersonView"));
        // With a null helper context, the custom types are the shared empty instance.
        assertEquals(EmptySdoTypes.INSTANCE, repository.getCustomTypes());
    }

    @Test
    void missingPathsAndViewFieldsGiveNothing() throws Exception {
        Repository repository = new RepositoryImpl(SampleRepository.load(), null);

        // An unknown child under a known root gives null, and so does an unknown root.
        assertNull(repository.getCoElement("Person.Phone"));
        assertNull(repository.getCoElement("Nobody"));
        // getViewElement resolves only views and their child views, so a path ending in a view
        // field gives null.
        assertNull(repository.getViewElement("PersonView.firstName"));
        assertNull(repository.getEntityElement("Nobody"));
    }

    /** A lookup, a reference to it, a network relationship and a relationship in a hierarchy. */
    private static final String RELATIONSHIPS = "UPDATE C_REPOS_CO_CS_CONFIG SET DATA = STRINGTOUTF8("
            + "'<coConfiguration xmlns=\"http://www.valmeto.com/mdm/COConfiguration\" version=\"2\">"
            + "<lookup name=\"Country\" hubObject=\"C_COUNTRY\"><field name=\"code\" column=\"CODE\"/></lookup>"
            + "<coRoot name=\"Person\" hubObject=\"C_PARTY\"><field name=\"firstName\" column=\"FIRST_NAME\"/>"
            + "<referenceOne name=\"country\" object=\"Country\" constraint=\"C_PARTY_FK_COUNTRY\"/></coRoot>"
            + "<relationship name=\"Knows\" hubObject=\"C_KNOWS\"/>"
            + "<hierarchy name=\"Family\"><relationship name=\"ParentOf\" hubObject=\"C_PARENT\">"
            + "<from name=\"parent\" object=\"Person\" constraint=\"C_PARENT_FK_FROM\"/></relationship></hierarchy>"
            + "</coConfiguration>') WHERE CONFIG_TYPE = 'COMPOSITE_OBJECTS'";

    @Test
    void referencesAndRelationshipsAreFoundAlsoWithoutTheirHierarchy() throws Exception {
        // The SQL update replaces the CO configuration before the repository is read, so the
        // elements described in RELATIONSHIPS can be looked up.
        Repository repository = new RepositoryImpl(SampleRepository.load(RELATIONSHIPS), null);

        assertInstanceOf(LookupImpl.class, repository.getCoElement("Country"));
        ReferenceImpl country = repository.getCoElement("Person.country");
        assertEquals("Person.country", country.getFullName());
        // The hub object of a referenceOne is the table of the object it points to: C_COUNTRY of
        // the Country lookup, not C_PARTY of the root that holds the reference.
        assertEquals("C_COUNTRY", country.getHubObject().getName());

        assertInstanceOf(RelationshipImpl.class, repository.getCoElement("Knows"));
        // a relationship of a hierarchy is found by its own name, and so are its ends
        assertEquals("Family.ParentOf", ((Simple) repository.getCoElement("ParentOf")).getFullName());
        ReferenceImpl parent = repository.getCoElement("ParentOf.parent");
        // The parent end names Person, so its hub object is that root's C_PARTY.
        assertEquals("C_PARTY", parent.getHubObject().getName());
        // Only the from end named parent is configured, so an end named child does not exist.
        assertNull(repository.getCoElement("ParentOf.child"));
    }

    @Test
    void labelsComeFromTheBundleOfTheLocaleOrItsFallbacks() throws Exception {
        MrmRepository mrmRepository = SampleRepository.load();
        // The root locale holds only the new-record format and French holds only the label. The
        // text is encoded as ISO-8859-1, the standard encoding of properties files.
        BesMetadataBundle bundle = new BesMetadataBundle();
        bundle.putProperties(Locale.ROOT, "Person.label.newFormat=New {firstName}".getBytes(StandardCharsets.ISO_8859_1));
        bundle.putProperties(Locale.FRENCH, "Person.label=Personne".getBytes(StandardCharsets.ISO_8859_1));
        mrmRepository.setBesMetadataBundle(bundle);
        Simple person = new RepositoryImpl(mrmRepository, null).getCoElement("Person");

        // Locale.FRANCE is fr_FR, which has no entry of its own. The label falls back to the
        // French properties and the new format to the root ones, so one Label mixes values from
        // two locales.
        Label label = person.getLabel(Locale.FRANCE);
        assertEquals("Personne", label.getBELabel());
        assertEquals("New {firstName}", label.getNewFormat());
        // no value and no configured format
        assertNull(label.getExistsFormat());
    }
}
