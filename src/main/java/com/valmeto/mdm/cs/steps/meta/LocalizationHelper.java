/*
 * Looks up localized strings for business-entity labels, task types and task actions in the
 * resource bundle that the repository's BES metadata bundle supplies for one locale. Each label
 * method builds a key from a fixed prefix and getEscapedValue, then passes it to getValue.
 * getValue reads through a lazily loaded bundle and falls back to the caller's default when the
 * key is missing or blank. The bundle is fetched once per instance and cached, including the empty
 * fallback bundle when fetching fails.
 */
package com.valmeto.mdm.cs.steps.meta;

import com.torsanor.util.AppProperties;
import com.quanotro.mrm.repository.beans.schema.BesMetadataBundle;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * A helper class to look up internationalized messages via BES metadata Resource Bundles.
 */
public class LocalizationHelper {

    private static final Logger LOG = Logger.getLogger(LocalizationHelper.class);

    private Locale locale;

    /**
     * Cached on the first getBundle call and never reset, so one instance reads a single bundle
     * for its whole life.
     */
    ResourceBundle bundle = null;

    BesMetadataBundle besBundle;

    public LocalizationHelper(Locale locale, MrmRepository repository) {
        this.locale = locale;
        this.besBundle = repository.getBesMetadataBundle();
    }

    public static Locale parseLocale(String localeName) {
        Locale loc = null;
        if (localeName != null) {
            // Underscores become hyphens so Java-style names parse as language tags, e.g. "de_DE"
            // becomes "de-DE" and yields the German/Germany locale; a null name returns null.
            loc = Locale.forLanguageTag(localeName.replace("_", "-"));
        }
        return loc;
    }

    public static File getBundleFileName() {
        String homedir = AppProperties.getInstance().getProperty("cmx.home");
        // If the cmx.home property is unset, the null parent makes this a path relative to the
        // working directory.
        return new File(homedir, "temp/i18n/" + "test.properties");
    }

    private ResourceBundle getBundle(Locale locale) {
        // The locale argument only matters on the first call; later calls return the cached bundle
        // whatever locale is passed.
        if (null == this.bundle) {
            ResourceBundle aBundle = null;
            // BES bundle may be null
            if (this.besBundle != null && locale != null) {
                try {
                    aBundle = this.besBundle.getResourceBundle(locale);
                } catch (IOException ioEx) {
                    LOG.error("Problem retrieving BES Metadata Bundle",ioEx);
                }
            } else {
                LOG.warn("BES Bundle is null");
            }

            // create an empty ResourceBundle to avoid NPE
            if (aBundle == null) {

                // With handleGetObject returning null, ResourceBundle.getString throws
                // MissingResourceException for every key, which getValue catches and turns into
                // the default value.
                aBundle = new ResourceBundle() {
                    @Override
                    protected Object handleGetObject(String key) {
                        return null;
                    }
                    @Override
                    public Enumeration<String> getKeys() {
                        return Collections.emptyEnumeration();
                    }
                };
            }
            this.bundle = aBundle;
        }

        return this.bundle;
    }

    /**
     * @param key
     *            the locale independent key
     * @param defaultValue
     *            the default string to return if the locale specific one is not available
     * @return the locale specific string or the default value otherwise
     */
    public String getValue(String key, String defaultValue) {

        if (null == key) {
            return defaultValue;
        }

        String value = null;

        try {
            value = this.getBundle(this.locale).getString(key);
        } catch (MissingResourceException e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Localized value is not defined for " + key, e);
            }
        }

        // A value that is empty or only whitespace counts as missing, so the default is returned
        // instead.
        return StringUtils.isBlank(value) ? defaultValue : value;
    }

    public String getRootLabel(String beName, String label) {
        return getValue(beName + ".label", label);
    }

    public String getTaskTypeLabel(String name, String displayName) {
        return getValue(getTaskTypeKey(name), displayName);
    }

    public String getTaskTypeKey(String name) {
        return "tasktype."
                + getEscapedValue(name);
    }

    public String getTaskActionLabel(String name, String displayName) {
        return getValue(getTaskActionKey(name), displayName);
    }

    public String getTaskActionKey(String name) {
        return "taskaction." + getEscapedValue(name);
    }

    public String getTaskActionMessageLabel(String name, String taskActionConfigName, String displayName) {
        return getValue(getTaskActionMessageKey(name, taskActionConfigName), displayName);
    }

    public String getTaskActionMessageKey(String name, String taskActionConfigName) {
        return "taskactionmessage."
                + getEscapedValue(taskActionConfigName) + "."
                + getEscapedValue(name);
    }

    /**
     * Replaces each character that cannot appear in a Java identifier with an underscore, e.g.
     * "Approve Record" becomes "Approve_Record", so names can form dot-separated keys; a null
     * value makes the StringBuilder constructor throw NullPointerException.
     */
    public static String getEscapedValue(String value) {
        StringBuilder tmp = new StringBuilder(value);
        for (int i = 0; i < tmp.length(); i++) {
            if (!Character.isJavaIdentifierPart(tmp.charAt(i))) {
                tmp.setCharAt(i, '_');
            }
        }
        return tmp.toString();
    }

}
