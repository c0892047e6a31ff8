/*
 * Writes one page of SDO data objects as CSV: a header row of column labels, then a row for each
 * pager item. The column separator and whether to start with a byte order mark come from the
 * user's repository preferences, read once in the constructor with defaults if that fails. Callers
 * turn request parameters into a projection, a system-field flag and a type name with the resolve
 * helpers, then call toCsv. Columns are the pager item's own properties followed by the business
 * object type's single-valued properties, with lookup and base object references written as a path
 * to their label or id field.
 */
package com.valmeto.mdm.cs.server.rest;

import com.csvreader.CsvWriter;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.cs.server.CoPathItem;
import com.valmeto.mdm.cs.server.CoSdoTypeHelper;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.pager.PagerItemAccess;
import com.valmeto.mdm.prefs.ReposPreferencesFactory;
import com.quanotro.common.util.Pair;
import com.quanotro.mrm.repository.beans.schema.BEField;
import com.quanotro.mrm.repository.beans.schema.BEFieldMeta;
import com.quanotro.mrm.repository.beans.schema.BENode;
import com.quanotro.mrm.repository.beans.schema.LookupInfo;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.util.COUtil;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.TypeHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Supplier;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SDOPagerToCSV {

	private static final Logger LOGGER = Logger.getLogger(SDOPagerToCSV.class);
	/**
	 * Written straight to the writer before any record, so it comes before the header when
	 * writeBom is set.
	 */
	private static final String BOM = "\uFEFF";
	private static final String CSV_COLUMN_SEPARATOR_KEY = "CSVColumnSeparator";
	private static final String DEFAULT_CSV_COLUMN_SEPARATOR = ",";
	private static final String WRITE_BOM_KEY = "writeBOM";
	private static final boolean WRITE_BOM_DEFAULT = false;
	/**
	 * Record delimiter used for CSV output.
	 */
	final static char LINE_DELIMITER = '\n';

	private final char columnSeparator;
	private final boolean writeBom;
	private final MrmRepository mrmRepository;
	/**
	 * Names of business object system fields that includeFieldName compares against.
	 */
	private Collection<String> boSystemFieldNames;
	private StepContext stepContext;

	public SDOPagerToCSV(StepContext stepContext) {
		this.stepContext = stepContext;
		this.mrmRepository = stepContext.getMrmRepository();

		char separator;
		boolean bom;
		try {
			Preferences systemPreferences = getSystemPreferences(stepContext.getUsername());
			String separatorPref = systemPreferences.get(CSV_COLUMN_SEPARATOR_KEY, DEFAULT_CSV_COLUMN_SEPARATOR);
			// Only the first character of the preference is used, so "||" gives '|', and an empty
			// value falls back to ','.
			separator = separatorPref.isEmpty() ? DEFAULT_CSV_COLUMN_SEPARATOR.charAt(0) : separatorPref.charAt(0);
			bom = systemPreferences.getBoolean(WRITE_BOM_KEY, WRITE_BOM_DEFAULT);
		} catch (ReposException | BackingStoreException e) {
			LOGGER.error("Can't get CSV properties from preferences, will use defaults.", e);
			separator = DEFAULT_CSV_COLUMN_SEPARATOR.charAt(0);
			bom = WRITE_BOM_DEFAULT;
		}
		columnSeparator = separator;
		writeBom = bom;
		boSystemFieldNames = CoSdoTypeHelper.getBoSystemFieldNames(false);
	}

	/**
	 * Opens the user root of the preferences stored in the master database; sync makes reads see
	 * values saved there since the tree was last loaded.
	 */
	private static Preferences getSystemPreferences(String userName) throws ReposException, BackingStoreException {
		ConnectionData masterConnectionData = ReposDatabase.getMasterDatabase(true).getConnection();
		Preferences userRoot = new ReposPreferencesFactory(userName, masterConnectionData).userRoot();
		// Reload the preferences from the repository.
		userRoot.sync();
		return userRoot;
	}

	public static boolean resolveReadSystemFields(final Supplier<String> readSystemFieldsSupplier) {
		final String readSystemFieldParam = readSystemFieldsSupplier.get();
		boolean readSystemFields = false;
		// A blank parameter means false; otherwise commons-lang accepts "true", "on" or "yes" in
		// any case and treats every other value as false.
		if (StringUtils.isNotBlank(readSystemFieldParam)) {
			readSystemFields = BooleanUtils.toBoolean(readSystemFieldParam);
		}
		return readSystemFields;
	}

	public static Collection<String> resolveProjection(final Supplier<String> fieldsSupplier) {
		Collection<String> projection = Collections.emptySet();
		final String fieldsParam = fieldsSupplier.get();
		// "a,b" gives ["a","b"]; names are not trimmed, so "a, b" gives "a" and " b", which then
		// match no field. An empty result means no projection.
		if (StringUtils.isNotBlank(fieldsParam)) {
			projection = Arrays.asList(fieldsParam.split(","));
		}
		return projection;
	}

	/**
	 * Resolve the full BO type name.
	 * @param outputViewSupplier supplier for output view.
	 * @return full name.
	 */
	public String resolveTypeName(final Supplier<String> outputViewSupplier) {
		final String outputView = outputViewSupplier.get();
		String boTypeName;
		// An output view wins over the URL; "Person" from either source becomes "Person.Root",
		// while a multi-item path is handed to COUtil.buildCoPath.
		if (StringUtils.isNotBlank(outputView)) {
			boTypeName = outputView + ".Root";
		} else {
			List<CoPathItem> pathItems = RestCall.getPathItems(stepContext);
			if (pathItems.size() == 1) {
				boTypeName = pathItems.get(0).getCoElementName() + ".Root";
			} else {
				boTypeName = COUtil.buildCoPath(pathItems);
			}
		}
		return boTypeName;
	}

	public void toCsv(DataObject pager, PagerItemAccess access, PrintWriter writer, Collection<String> projection, boolean readSystemFields,
			String boTypeName) throws IOException {
		TypeHelper typeHelper = stepContext.getHelperContext().getTypeHelper();

		// If no type has this name, boType is null and only the pager item's own properties become
		// columns.
		Type boType = typeHelper.getType("urn:co-ors.informatica.mdm", boTypeName);

		// The first row is a header
		Pair<String, String>[] fieldsAndLabels = getFieldNames(access, projection, readSystemFields, boType);
		List<DataObject> items = access.getPagerItems(pager);
		List<String[]> records = convertToRecords(items, access, fieldsAndLabels);
		writeToCsv(writer, records);
	}

	private void writeToCsv(PrintWriter writer, List<String[]> records) throws IOException {

		CsvWriter csvWriter = new CsvWriter(writer, columnSeparator);
		// Values are quoted only when their content requires it, not always.
		csvWriter.setForceQualifier(false);
		csvWriter.setUseTextQualifier(true);
		csvWriter.setRecordDelimiter(LINE_DELIMITER);

		if (writeBom) {
			writer.write(BOM);
		}
		for (String[] record : records) {
			csvWriter.writeRecord(record);
		}
		csvWriter.flush();
		csvWriter.close();
	}

	/**
	 * Collect the values as rows, preceded by a header row.
	 */
	private List<String[]> convertToRecords(List<DataObject> items, PagerItemAccess access, Pair<String, String>[] fieldsAndLabels) {
		List<String[]> records = new ArrayList<>();
		String[] headers = new String[fieldsAndLabels.length];
		for (int i = 0; i < fieldsAndLabels.length; i++) {
			headers[i] = fieldsAndLabels[i].getObject2();
		}
		records.add(headers);

		for (DataObject item : items) {
			DataObject bo = access.getBaseObject(item);
			String[] record = new String[fieldsAndLabels.length];
			for (int i = 0; i < fieldsAndLabels.length; i++) {
				String field = fieldsAndLabels[i].getObject1();
				Object value;
				// A field listed as an item property is read from the pager item, any other from
				// its base object; a lookup column such as "country/countryName" is read as an SDO
				// path.
				if (access.getItemProperties().contains(field)) {
					value = item.get(field);
				} else {
					value = bo.get(field);
				}
				record[i] = getCsvValue(value);
			}
			records.add(record);
		}
		return records;
	}

	/**
	 * Checks run in order: with readSystemFields a system field is always kept, even against a
	 * projection; a projection otherwise decides alone; then "label" is dropped, rowidObject is
	 * kept and other system fields are dropped. A name counts as a system field if it equals a
	 * listed name or ends with "_" plus one, so "x_updatedBy" matches a listed "updatedBy".
	 */
	private boolean includeFieldName(String fieldName, Collection<String> projection, boolean readSystemFields) {
		boolean boSystemField = false;
		for (String boSystemFieldName : boSystemFieldNames) {
			if (StringUtils.equals(boSystemFieldName, fieldName) || fieldName.endsWith("_" + boSystemFieldName)) {
				boSystemField = true;
				break;
			}
		}

		if (readSystemFields && boSystemField) {
			return true;
		}
		if (!projection.isEmpty()) {
			return projection.contains(fieldName);
		}
		if ("label".equals(fieldName)) {
			return false;
		}
		return RestUrlUtil.ROWID_OBJECT.equals(fieldName) || !boSystemField;
	}

	/**
	 * Item properties come first and use their own name as label. Names are not de-duplicated, so
	 * a name that is both an item and a type property, or is listed twice in the projection, gives
	 * two columns.
	 */
	private Pair<String, String>[] getFieldNames(PagerItemAccess access, Collection<String> projection, boolean readSystemFields, Type boType) {
		List<Pair<String, String>> fieldNames = new ArrayList<>();

		Collection<String> itemProperties = access.getItemProperties();
		for (String itemProperty : itemProperties) {
			if (includeFieldName(itemProperty, projection, readSystemFields)) {
				fieldNames.add(new Pair<>(itemProperty, itemProperty));
			}
		}

		if (boType != null) {
			final String fullPath = CoSdoTypeHelper.getCoElementFullName(boType);

			// The node is sought in the CO configuration first, then in the view configuration; it
			// may stay null, and columns are then labelled by property name.
			BENode beNode = (BENode) COUtil.getNode(mrmRepository.getCOConfig(), fullPath);
			if (beNode == null && mrmRepository.getViewConfig() != null) {
				beNode = (BENode) COUtil.getNode(mrmRepository.getViewConfig(), fullPath);
			}

			if (projection.isEmpty()) {
				for (Property property : (List<Property>) boType.getProperties()) {
					addPropertyToResult(fieldNames, projection, readSystemFields, property, beNode);
				}

			} else {
				// Columns follow projection order; a name the type does not have gives a null
				// property, which adds no column.
				for (String field : projection) {
					Property property = boType.getProperty(field);
					addPropertyToResult(fieldNames, projection, readSystemFields, property, beNode);
				}
			}
		}
		return fieldNames.toArray(new Pair[0]);
	}

	private void addPropertyToResult(List<Pair<String, String>> fieldNames, Collection<String> projection, boolean readSystemFields, Property property,
			BENode beNode) {
		if (property != null) {
			// Simple properties become a column of their own; a contained lookup or base object
			// becomes one column only if its field is found, named by its label field when set,
			// else its id field, e.g. "country/countryName"; other contained types give no column.
			if (property.isMany()) {
				return; // CSV cannot have arrays
			} else if (!property.isContainment()) {
				final String propertyName = property.getName();
				if (includeFieldName(propertyName, projection, readSystemFields)) {
					BEField beField = findField(mrmRepository, beNode, propertyName);
					fieldNames.add(new Pair<>(propertyName, getLabel(mrmRepository, beField, propertyName)));
				}
			} else if (CoSdoTypeHelper.isLookUp(stepContext.getRepository(), property.getType())
					|| CoSdoTypeHelper.isBaseObjectType(property.getType())) {
				final String propertyName = property.getName();
				if (includeFieldName(propertyName, projection, readSystemFields)) {
					BEField beField = findField(mrmRepository, beNode, propertyName);
					if (beField != null) {
						BEFieldMeta fieldMetadata = beField.getMetadata(mrmRepository);
						LookupInfo lookupInfo = fieldMetadata.getLookupInfo();
						String idField = lookupInfo.getLabelField() != null ? lookupInfo.getLabelField() : lookupInfo.getIdField();
						fieldNames.add(new Pair<>(propertyName + "/" + idField, getLabel(mrmRepository, beField, propertyName)));
					}
				}
			}
		}
	}

	/**
	 * Uses the field's metadata label when it is not blank, otherwise the raw property name.
	 */
	private static String getLabel(MrmRepository mrmRepository, BEField beField, String propertyName) {
		if (beField != null) {
			String label = beField.getMetadata(mrmRepository).getLabel();
			if (StringUtils.isNotBlank(label)) {
				return label;
			}
		}
		return propertyName;
	}

	/**
	 * Linear search by exact, case-sensitive name; null when there is no node or no match.
	 */
	private static BEField findField(MrmRepository mrmRepository, BENode beNode, String propertyName) {
		if (beNode == null) {
			return null;
		}
		List<? extends BEField> beFields = beNode.getFields(mrmRepository);
		for (BEField beField : beFields) {
			if (StringUtils.equals(beField.getName(), propertyName)) {
				return beField;
			}
		}
		return null;
	}

	/**
	 * Null becomes an empty cell; a Date is printed in xsd:dateTime form in the JVM's default time
	 * zone; anything else uses its toString.
	 */
	private static String getCsvValue(Object value) {

		if (value == null) {
			return "";
		} else if (value instanceof Date) {
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime((java.util.Date) value);

			return DatatypeConverter.printDateTime(calendar);
		} else {
			return String.valueOf(value);
		}
	}

}
