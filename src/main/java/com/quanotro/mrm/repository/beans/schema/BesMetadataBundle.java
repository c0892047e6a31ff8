package com.quanotro.mrm.repository.beans.schema;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * The localized labels of an ORS's business entity metadata: properties files by locale, the
 * base file under the root locale.
 */
public class BesMetadataBundle implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<Locale, byte[]> properties = new LinkedHashMap<>();

    /**
     * Sets the properties file (ISO 8859-1 or UTF-8 text) of the locale; Locale.ROOT for the base
     * file.
     */
    public void putProperties(Locale locale, byte[] content) {
        properties.put(locale, content);
    }

    /**
     * @return the bundle of the locale, falling back through its candidate locales to the base
     *         file; null when none of them has a file
     */
    public ResourceBundle getResourceBundle(Locale locale) throws IOException {
        List<Locale> candidates = ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES)
                .getCandidateLocales("", locale);
        ResourceBundle child = null;
        ResourceBundle first = null;
        for (Locale candidate : candidates) {
            byte[] content = properties.get(candidate);
            if (content == null) {
                continue;
            }
            ResourceBundle bundle = new ChainedBundle(content, child);
            if (first == null) {
                first = bundle;
            }
            child = bundle;
        }
        return first;
    }

    /**
     * A properties bundle with a public way to set its parent.
     */
    private static final class ChainedBundle extends PropertyResourceBundle {

        private ChainedBundle(byte[] content, ResourceBundle child) throws IOException {
            super(new ByteArrayInputStream(content));
            if (child != null) {
                ((ChainedBundle) child).setParent(this);
            }
        }
    }
}
