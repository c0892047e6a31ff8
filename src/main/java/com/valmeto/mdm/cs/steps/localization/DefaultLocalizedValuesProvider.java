/*
 * Loads translation rows for lookup codes from the table behind a DB bundle, using the closest
 * locale that the table actually holds. loadByCode and loadByRowid each open a connection from the
 * step context and pass it to RowProvider, turning SQL or data-access failures into StepException.
 * The try-with-resources closes that connection after the rows are returned. RowProvider first
 * reads the distinct language and country pairs stored in the table and matches them against the
 * requested locale's fallback chain. Only then does it query rows for that one locale and the
 * given codes.
 */
package com.valmeto.mdm.cs.steps.localization;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.valmeto.mdm.boc.BaseObjectQueries;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.dba.deala.Row;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.mrm.repository.beans.schema.DbBundleMapping;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

/**
 * DefaultLocalizedValuesProvider returns {@link Row} which contains lookups
 * with translated display value
 *
 */
public class DefaultLocalizedValuesProvider implements LocalizedValuesProvider {
	private static final Logger LOGGER = Logger.getLogger(DefaultLocalizedValuesProvider.class);
	private final StepContext stepContext;
	/**
	 * Replaceable through setRowProvider, which rejects null.
	 */
	private RowProvider rowProvider;

	DefaultLocalizedValuesProvider(StepContext stepContext) {
		this.stepContext = stepContext;
		rowProvider = new RowProvider();
	}

	void setRowProvider(RowProvider rowProvider) {
		Validate.notNull(rowProvider);
		this.rowProvider = rowProvider;
	}

	/**
	 * Loads data from DB by given ROWIDs
	 * 
	 * @param dbBundleMapping
	 *            a DB bundle
	 * @param locale
	 *            a locale
	 * @param rowids
	 *            a set of ROWIDs
	 * @return a collection of loaded rows
	 * @throws StepException
	 *             error
	 */
	@Override
	public Collection<? extends Row> loadByRowid(DbBundleMapping dbBundleMapping, Locale locale, Set<String> rowids)
			throws StepException {
		// Each ROWID string is converted by MetaDataUtils before querying; an empty set returns an
		// empty list without opening a connection.
		validateNotNull(dbBundleMapping, locale, rowids);
		Collection<Object> codes = new ArrayList<>(rowids.size());
		for (String rowid : rowids) {
			codes.add(MetaDataUtils.getFormatedRowidObject(rowid));
		}
		return loadByValues(dbBundleMapping, locale, codes);
	}

	private static void validateNotNull(Object... objects) {
		for (Object object : objects) {
			Validate.notNull(object);
		}
	}

	/**
	 * Loads data from DB by given codes
	 * 
	 * @param dbBundleMapping
	 *            a DB bundle
	 * @param locale
	 *            a locale
	 * @param codes
	 *            a collection of codes
	 * @return a collection of loaded rows
	 * @throws StepException
	 *             error
	 */
	@Override
	public Collection<? extends Row> loadByCode(DbBundleMapping dbBundleMapping, Locale locale, Collection<Object> codes)
			throws StepException {
		// Unlike loadByRowid, an empty code collection still opens a connection and runs the
		// locale query.
		validateNotNull(dbBundleMapping, locale, codes);
		try (Connection connection = stepContext.getConnectionData().getDatabaseConnection()) {
			return load(dbBundleMapping, locale, codes, connection);
		} catch (SQLException | DataAccessException e) {
			throw new StepException(e);
		}
	}

	private Collection<? extends Row> loadByValues(DbBundleMapping dbBundleMapping, Locale locale,
			Collection<Object> codes) throws StepException {
		if (codes.isEmpty()) {
			return Collections.emptyList();
		}
		try (Connection connection = stepContext.getConnectionData().getDatabaseConnection()) {
			return load(dbBundleMapping, locale, codes, connection);
		} catch (SQLException | DataAccessException e) {
			throw new StepException(e);
		}
	}

	private Collection<? extends Row> load(DbBundleMapping dbBundleMapping, Locale locale, Collection<Object> codes,
			Connection connection) throws SQLException {
		return rowProvider.load(dbBundleMapping, locale, codes, connection);
	}

	static class RowProvider {
		Collection<? extends Row> load(DbBundleMapping dbBundleMapping, Locale locale, Collection<Object> codes,
				Connection connection) throws SQLException {
			validateNotNull(dbBundleMapping, locale, codes, connection);
			Deala deala = new Deala(connection);
			// The table name is the bundle's hub object, which also serves as the base name passed
			// to getCandidateLocales.
			String baseObject = dbBundleMapping.getParent().getHubObject();
			String languageColumn = dbBundleMapping.getLanguageColumn();
			String countryColumn = dbBundleMapping.getCountryColumn();
			Locale effectiveLocale = null;
			List<Row> rows = deala.query(null,
					String.format("SELECT DISTINCT %1$s, %2$s FROM %3$s", languageColumn, countryColumn, baseObject));

			List<Locale> availableLocales = new ArrayList<>();
			for (Row row : rows) {
				// A null or blank language drops the row, and a blank country produces a
				// language-only locale.
				String language = StringUtils.trimToNull(row.getString(languageColumn));
				if (language != null) {
					String country = StringUtils.trimToNull(row.getString(countryColumn));
					Locale availableLocale = country != null ? new Locale(language, country) : new Locale(language);
					availableLocales.add(availableLocale);
				}
			}
			// Candidates run from most to least specific: de_CH gives de_CH, de, then the root
			// locale. With stored locales [de, en_US], the effective locale is de. The root never
			// matches, because every stored locale has a language.
			List<Locale> candidateLocales = new ResourceBundle.Control() {
				// leverage ResourceBundle.Control logic to get candidate locales
				// for the requested locale
			}.getCandidateLocales(baseObject, locale);
			for (Locale candidateLocale : candidateLocales) {
				if (availableLocales.contains(candidateLocale)) {
					effectiveLocale = candidateLocale;
					break;
				}
			}
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Requested locale: " + locale + ", available locales: " + availableLocales
						+ ", effective locale: " + effectiveLocale);
			}
			if (effectiveLocale != null) {
				String effectiveLanguage = effectiveLocale.getLanguage();
				String effectiveCountry = effectiveLocale.getCountry();
				String where;
				// A country-specific match filters on both columns; a language-only match requires
				// the country column to be NULL, so de_CH rows are not returned for de.
				if (StringUtils.isNotBlank(effectiveCountry)) {
					where = String.format("%1$s = '%2$s' AND %3$s = '%4$s' AND %5$s SQL_IN_LIST_OPERATOR", languageColumn,
							effectiveLanguage, countryColumn, effectiveCountry, dbBundleMapping.getKeyColumn());
				} else {
					where = String.format("%1$s = '%2$s' AND %3$s IS NULL AND %4$s SQL_IN_LIST_OPERATOR", languageColumn,
							effectiveLanguage, countryColumn, dbBundleMapping.getKeyColumn());
				}
				// The codes are passed as the parameter array for the key-column condition.
				return BaseObjectQueries.getPagedBos(null, deala, where, null, codes.toArray(), baseObject);
			} else {
				// No candidate matched, so nothing is queried and callers keep their existing
				// labels.
				return Collections.emptyList();
			}
		}
	}
}
