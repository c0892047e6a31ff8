package com.torsanor.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings of the hub, kept in named sections. The main section holds the server settings; other
 * sections are created by name and each is loaded from its own classpath resource.
 */
public class AppProperties {

    private static final String MAIN_SECTION = "cmxserver";

    private static final Map<String, AppProperties> SECTIONS = new ConcurrentHashMap<>();

    private final Properties properties = new Properties();

    private String propertiesResourceName;

    private AppProperties(String propertiesResourceName) {
        this.propertiesResourceName = propertiesResourceName;
    }

    /**
     * @return the main section, created on first use
     */
    public static AppProperties getInstance() {
        return SECTIONS.computeIfAbsent(MAIN_SECTION, name -> new AppProperties(name + ".properties"));
    }

    /**
     * @return the named section, or null when it has not been created
     */
    public static AppProperties getInstance(String section) {
        return SECTIONS.get(section);
    }

    /**
     * Creates the named section, empty, unless it exists already.
     */
    public static void createAppPropertiesSection(String section) {
        SECTIONS.computeIfAbsent(section, name -> new AppProperties(name + ".properties"));
    }

    public void setPropertiesResourceName(String propertiesResourceName) {
        this.propertiesResourceName = propertiesResourceName;
    }

    /**
     * Adds the settings of the section's classpath resource, replacing those of the same name.
     */
    public void load() throws IOException {
        try (InputStream in = AppProperties.class.getClassLoader().getResourceAsStream(propertiesResourceName)) {
            if (in == null) {
                throw new IOException("Settings resource not found: " + propertiesResourceName);
            }
            properties.load(in);
        }
    }

    public void addProperties(Map<String, String> values) {
        properties.putAll(values);
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /**
     * @return the setting as a number, or the default when it is missing or not a number
     */
    public int getIntProperty(String key, int defaultValue) {
        try {
            return Integer.parseInt(properties.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * @return the setting as a boolean, or the default when it is missing
     */
    public boolean getBooleanProperty(String key, boolean defaultValue) {
        String value = properties.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /**
     * @return the value of the key, or the default when it has none
     */
    public String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : value;
    }
}
