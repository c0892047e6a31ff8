package com.quanotro.mrm.repository.beans.schema;

import com.quanotro.common.xml.XmlSchemaItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The XML schemas of a repository, from which the SDO types of its composite services are defined:
 * the base schemas that ship with the main code, the co-ors schema and the entity requests of
 * cs-ors that {@link CoXsdGenerator} generates from the repository's CO and view configs, and the
 * repository's custom schema. A
 * repository retriever that reads a database gives none.
 * <p>
 * EclipseLink SDO binds a complex type to the interface named by the schema's sdoJava:package and
 * the type name, and creates its data objects as the class of that name with "Impl" appended.
 */
public class XsdRepository implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The base schemas: their namespaces and their resources, in the order they are defined. */
    private static final String[][] BASE_SCHEMAS = {
        {"urn:cs-base.informatica.mdm", "cs-base.xsd"},
        {"urn:cs-rest.informatica.mdm", "cs-rest.xsd"},
        {"urn:co-meta.informatica.mdm", "co-meta.xsd"},
        {"urn:cs-ors.informatica.mdm", "cs-ors.xsd"},
        {"urn:co-base.informatica.mdm", "co-base.xsd"},
        {"urn:task-base.informatica.mdm", "task-base.xsd"},
    };

    private static final String CS_ORS_URI = "urn:cs-ors.informatica.mdm";

    private static final String BASE_SCHEMA_FOLDER = "/xsd/sdo/";

    private final List<XmlSchemaItem> schemas;

    public XsdRepository(List<XmlSchemaItem> schemas) {
        this.schemas = new ArrayList<>(schemas);
    }

    /**
     * @return the repository of the base schemas read from the resources of the main code
     */
    public static XsdRepository createBaseXsdRepository() {
        List<XmlSchemaItem> schemas = new ArrayList<>();
        for (String[] schema : BASE_SCHEMAS) {
            schemas.add(new XmlSchemaItem(schema[0], schema[1], readResource(BASE_SCHEMA_FOLDER + schema[1])));
        }
        return new XsdRepository(schemas);
    }

    /**
     * @return the base schemas, the cs-ors one with the requests of the repository's entities added,
     *         followed by the co-ors schema of the repository and its custom schema, which may import
     *         and extend the others' types
     */
    public static XsdRepository createXsdRepository(MrmRepository repository) {
        CoXsdGenerator generator = new CoXsdGenerator(repository);
        String coOrs = generator.generateCoOrs();
        List<XmlSchemaItem> schemas = new ArrayList<>();
        for (XmlSchemaItem schema : createBaseXsdRepository().getSchemas()) {
            if (CS_ORS_URI.equals(schema.getNamespace())) {
                schema = new XmlSchemaItem(schema.getNamespace(), schema.getLocation(),
                        generator.addCsOrsTypes(schema.getContent()));
            }
            schemas.add(schema);
        }
        schemas.add(new XmlSchemaItem(CoXsdGenerator.CO_ORS_URI, CoXsdGenerator.CO_ORS_LOCATION, coOrs));
        CustomCosXsd custom = repository.getCustomCosXsd();
        if (custom != null) {
            schemas.add(new XmlSchemaItem(custom.getNamespace(), null, custom.getXsd()));
        }
        return new XsdRepository(schemas);
    }

    private static String readResource(String name) {
        try (InputStream in = XsdRepository.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("Missing schema resource " + name);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public List<XmlSchemaItem> getSchemas() {
        return schemas;
    }
}
