package com.torsanor.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The hub's user-facing texts, from the com/torsanor/util/messages bundle in the default locale.
 */
public class I18N {

    private static final String BUNDLE = "com.torsanor.util.messages";

    private static final I18N INSTANCE = new I18N();

    private final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, Locale.getDefault());

    private I18N() {
    }

    public static I18N getInstance() {
        return INSTANCE;
    }

    /**
     * @return the text of the key, or the key itself when the bundle has no such text
     */
    public String getString(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public static String string(String key) {
        return INSTANCE.getString(key);
    }

    /**
     * @return the pattern with {0}, {1}, ... replaced by the parameters
     */
    public static String getFormattedString(String pattern, Object[] params) {
        return java.text.MessageFormat.format(pattern, params);
    }

    /**
     * @return the text of the key with {0}, {1}, ... replaced by the parameters, or the key itself
     *         when the bundle has no such text
     */
    public String getParametrizedString(String key, Object[] params) {
        return java.text.MessageFormat.format(getString(key), params);
    }
}
