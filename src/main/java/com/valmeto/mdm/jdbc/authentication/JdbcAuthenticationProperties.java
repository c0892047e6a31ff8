/*
 * Reads the database authentication settings from AppProperties into this singleton's fields when
 * initialize runs. It also turns the semicolon-separated jar path setting into file URLs and
 * passes them to JDBCDriverURLClassLoader. The getters and logProperties only hold read values
 * after initialize has run. isKerberosAuthenticationEnabled compares the stored method with the
 * Kerberos key from SupportedAuthenticationKeys.
 */
package com.valmeto.mdm.jdbc.authentication;

import com.torsanor.util.AppProperties;
import com.valmeto.mdm.jdbc.authentication.tools.JDBCDriverURLClassLoader;
import com.valmeto.mdm.jdbc.constants.SupportedAuthenticationKeys;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This enum holds the JDBC authentication properties.
 *
 * Reads these properties from {@link AppProperties} class and passes the JDBC JARs found at the configured paths
 * to {@link JDBCDriverURLClassLoader}.
 *
 * This class also logs the JDBC authentication properties.
 */
public enum JdbcAuthenticationProperties {
	INSTANCE;

	private static final Logger LOGGER = Logger.getLogger(JdbcAuthenticationProperties.class);

	private static final String AUTHENTICATION_METHOD = "cmx.server.database.authentication.method";
	private static final String KERBEROS_CONFIGURATION_LOCATION = "cmx.server.kerberos.conf";
	private static final String KERBEROS_KEYTAB_LOCATION = "cmx.server.kerberos.keytab";
	private static final String KERBEROS_CACHE_LOCATION = "cmx.server.kerberos.cache";
	private static final String JDBC_JARS_LOCATION = "cmx.server.database.jdbc.file.locations";

	private String authenticationMethod;
	private String kerberosConfigurationLocation;
	private String kerberosKeyTabLocation;
	private String kerberosCacheLocation;

	private String jarLocationsProperty;

	public void initialize() {
		final String authenticationMethodDefaultValue = SupportedAuthenticationKeys.INSTANCE.getUsernamePasswordKey();
		// Falls back to the username/password key when the method property is not configured.
		authenticationMethod = getProperty(AUTHENTICATION_METHOD, authenticationMethodDefaultValue);
		kerberosConfigurationLocation = getProperty(KERBEROS_CONFIGURATION_LOCATION);
		kerberosKeyTabLocation = getProperty(KERBEROS_KEYTAB_LOCATION);
		kerberosCacheLocation = getProperty(KERBEROS_CACHE_LOCATION);
		jarLocationsProperty = getProperty(JDBC_JARS_LOCATION, "");

		// Jars are handed to the class loader each time initialize is called, not once per
		// process.
		URL[] urls = convertJarLocationsPropertyIntoURLs(jarLocationsProperty);
		JDBCDriverURLClassLoader.INSTANCE.loadJDBCJars(urls);
	}

	private String getProperty(final String property, final String defaultValue) {
		return AppProperties.getInstance().getProperty(property, defaultValue);
	}

	private String getProperty(final String property) {
		return AppProperties.getInstance().getProperty(property);
	}

	private URL[] convertJarLocationsPropertyIntoURLs(String jarLocationsProperty) {
		List<URL> urlList = new ArrayList<>();
		// For example, "a.jar;lib;gone.jar" gives three candidates; only a.jar becomes a URL, and
		// only if it exists as a regular, readable file. Directories, missing paths and unreadable
		// files are skipped without any log entry.
		String[] jarLocations = jarLocationsProperty.split(";");
		for (String jarLocation : jarLocations) {
			File jarFile = new File(jarLocation);
			if (jarFile.exists() && jarFile.isFile() && jarFile.canRead()) {
				try {
					URL url = jarFile.toURI().toURL();
					urlList.add(url);
				} catch (MalformedURLException e) {
					// A path that cannot become a URL is logged and skipped, so the remaining jars
					// still load.
					LOGGER.error(e);
				}
			}
		}
		// Callers always receive an array, never null; it is zero-length when no path qualified.
		if (urlList.isEmpty()) {
			return new URL[0];
		}
		return urlList.toArray(new URL[urlList.size()]);
	}

	public void logProperties() {
		LOGGER.info("*");
		LOGGER.info("* Database authentication method: " + this.authenticationMethod);
		// The Kerberos paths and jar locations are logged only in Kerberos mode.
		if (isKerberosAuthenticationEnabled()) {
			LOGGER.info("* Kerberos configuration file: " + this.kerberosConfigurationLocation);
			LOGGER.info("* Kerberos keytab file: " + this.kerberosKeyTabLocation);
			LOGGER.info("* Kerberos cache file: " + this.kerberosCacheLocation);
			LOGGER.info("* JDBC jar location: " + this.jarLocationsProperty);
		}
		LOGGER.info("*");
	}

	public boolean isKerberosAuthenticationEnabled() {
		// Calling equals on the key means a null method yields false instead of throwing.
		return SupportedAuthenticationKeys.INSTANCE.getKerberosKey().equals(this.authenticationMethod);
	}

	public String getAuthenticationMethod() {
		return authenticationMethod;
	}

	public String getKerberosConfigurationLocation() {
		return kerberosConfigurationLocation;
	}

	public String getKerberosKeyTabLocation() {
		return kerberosKeyTabLocation;
	}

	public String getKerberosCacheLocation() {
		return kerberosCacheLocation;
	}
}
