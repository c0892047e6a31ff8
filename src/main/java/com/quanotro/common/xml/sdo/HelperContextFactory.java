package com.quanotro.common.xml.sdo;

import com.quanotro.common.xml.XmlSchemaItem;
import com.quanotro.common.xml.XmlSchemaList;
import com.quanotro.common.xml.XmlSchemaProvider;

import commonj.sdo.helper.HelperContext;
import commonj.sdo.helper.XMLDocument;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.persistence.sdo.helper.SDOHelperContext;
import org.eclipse.persistence.sdo.helper.SDOXSDHelper;
import org.eclipse.persistence.sdo.helper.SchemaResolver;
import org.eclipse.persistence.sdo.helper.delegates.SDOXMLHelperDelegate;
import org.xml.sax.InputSource;

/**
 * Holds one SDO helper context per ORS, defined from the XML schemas of the ORS, and builds it
 * again when the version of the schemas differs from the one it was built with.
 */
public final class HelperContextFactory {

    private static final HelperContextFactory INSTANCE = new HelperContextFactory();

    private final Map<String, VersionedContext> contexts = new HashMap<>();

    private HelperContextFactory() {
    }

    public static HelperContextFactory getHelperContextFactory() {
        return INSTANCE;
    }

    /**
     * @return the helper context of the ORS, built from the provider's schemas when there is none
     *         yet or when the provider reports another version than the one it was built with
     */
    public static <E extends Exception> SDOHelperContext getHelperContextReloadIfNeeded(String orsId,
            XmlSchemaProvider<E> provider) throws E {
        return INSTANCE.reloadIfNeeded(orsId, provider);
    }

    private synchronized <E extends Exception> SDOHelperContext reloadIfNeeded(String orsId,
            XmlSchemaProvider<E> provider) throws E {
        VersionedContext current = contexts.get(orsId);
        if (current == null || !Objects.equals(current.version, provider.getSchemasVersion())) {
            XmlSchemaList schemas = provider.getSchemas();
            current = new VersionedContext(schemas.getSchemasVersion(), define(orsId, schemas));
            contexts.put(orsId, current);
        }
        return current.context;
    }

    /**
     * Defines the types of every schema in a new context. An import is resolved to the schema of
     * the list with the imported namespace.
     */
    private static SDOHelperContext define(String orsId, XmlSchemaList schemas) {
        SDOHelperContext context = new SDOHelperContext(orsId, HelperContextFactory.class.getClassLoader()) {
            @Override
            protected void initialize(ClassLoader loader) {
                super.initialize(loader);
                xmlHelper = new ThreadXmlHelper(this, loader);
            }
        };
        SchemaResolver resolver = new ListSchemaResolver(schemas);
        for (XmlSchemaItem schema : schemas.getSchemas()) {
            ((SDOXSDHelper) context.getXSDHelper()).define(source(schema), resolver);
        }
        return context;
    }

    private static Source source(XmlSchemaItem schema) {
        return new StreamSource(new StringReader(schema.getContent()), schema.getLocation());
    }

    /**
     * EclipseLink keeps one unmarshaller a thread, whose listener gathers the change summaries of
     * the document it loads and lets them go only once the document's root is loaded. A load that
     * fails halfway leaves them there, and every later load on that thread fails on them; so a
     * failed load drops the thread's unmarshaller.
     */
    private static final class ThreadXmlHelper extends SDOXMLHelperDelegate {

        private ThreadXmlHelper(HelperContext helperContext, ClassLoader loader) {
            super(helperContext, loader);
        }

        @Override
        public XMLDocument load(InputSource inputSource, String locationURI, Object options) throws IOException {
            try {
                return super.load(inputSource, locationURI, options);
            } catch (IOException | RuntimeException e) {
                setXmlUnmarshaller(null);
                throw e;
            }
        }
    }

    private static final class VersionedContext {
        private final String version;
        private final SDOHelperContext context;

        private VersionedContext(String version, SDOHelperContext context) {
            this.version = version;
            this.context = context;
        }
    }

    private static final class ListSchemaResolver implements SchemaResolver {
        private final XmlSchemaList schemas;

        private ListSchemaResolver(XmlSchemaList schemas) {
            this.schemas = schemas;
        }

        @Override
        public Source resolveSchema(Source sourceXSD, String namespace, String schemaLocation) {
            for (XmlSchemaItem schema : schemas.getSchemas()) {
                if (Objects.equals(schema.getNamespace(), namespace)) {
                    return source(schema);
                }
            }
            return null;
        }

        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            return null;
        }
    }

    /**
     * @return the version of the schemas the helper context was defined from, or null when this
     *         factory did not build it
     */
    public static String getVersion(HelperContext helperContext) {
        synchronized (INSTANCE) {
            for (VersionedContext context : INSTANCE.contexts.values()) {
                if (context.context == helperContext) {
                    return context.version;
                }
            }
        }
        return null;
    }
}
