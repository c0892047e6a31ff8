/*
 * Builds a relative link path to the icon for a record, given as an SDO data object, under one
 * root composite object. getIconPath takes the root's default icon and falls back to the entity
 * icon when a field-based record icon names a field the record has not set. It then turns that
 * icon into a path by its kind. Only when no icon results does it look for an icon in the settings
 * of a hierarchy entity type matched from the record's filtered field values. getIconLinkFromHM
 * does the same lookup using the fields' configured filter values instead of a record, and every
 * path keeps a literal {ors} placeholder.
 */
package com.valmeto.mdm.cs.util;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.IconNameElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.IconTypeElement;
import com.torsanor.util.StringUtil;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.COIcon;
import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.HmEntityObject;
import com.quanotro.mrm.repository.beans.schema.HmEntityType;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.util.MetadataFinder;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IconLinkHelper {

	/**
	 * Captures a leading run of uppercase letters ended by the first underscore; for example,
	 * DB_x7 gives storageType DB, while a lowercase or missing prefix does not match.
	 */
	private static final Pattern PATTERN_STORAGE_TYPE = Pattern.compile("^(?<storageType>[A-Z]+)_.*");
	private static final String FILE_ATTACHMENT = "FileAttachment";
	private static final String IMAGE_URL = "ImageURL";
	private static final String IMAGE_STORAGE_TYPE = "IMAGE";
	public static final String LINK = "link";
	public static final String REL_ICON = "icon";
	static final String HREF = "href";
	public static final String REL = "rel";

	private final MrmRepository mrmRepository;
	private final CORoot coRoot;

	public IconLinkHelper(MrmRepository mrmRepository, CORoot coRoot) {
		super();
		this.mrmRepository = mrmRepository;
		this.coRoot = coRoot;
	}

	public Optional<String> getIconPath(DataObject sdo) {
		Optional<COIcon> icon = getDefaultIcon(sdo);

		if (icon.isPresent()) {
			return getPath(icon.get(), sdo);
		}
		return getPathFromBO(sdo);

	}

	/**
	 * Only a record icon that reads a field needs a check, and it is usable only when that field
	 * is set on the record; every other icon passes.
	 */
	private boolean validateIcon(COIcon icon, DataObject sdo) {

		if (icon.getDataObject().getName() == IconNameElement.RECORD
				&& icon.getDataObject().getType() == IconTypeElement.FIELD) {

			// Field has a value, check entry exists in sdo

			return sdo.isSet(icon.getDataObject().getValue());
		}

		// non record or field icon does not need any additional check
		return true;
	}

	private Optional<COIcon> getDefaultIcon(DataObject sdo) {
		Optional<COIcon> icon = coRoot.getDefaultIcon();
		// The entity icon used as the fallback is not checked again and may itself be empty.
		if (icon.isPresent() && !validateIcon(icon.get(), sdo)) {
			icon = coRoot.getEntityIcon();
		}
		return icon;
	}

	private Optional<String> getPath(COIcon icon, DataObject sdo) {

		// Any other combination, such as a record icon of a non-field type, yields empty, and
		// getIconPath returns that empty result without trying the hierarchy lookup.
		if (icon.getDataObject().getName() == IconNameElement.RECORD
				&& icon.getDataObject().getType() == IconTypeElement.FIELD) {
			return getPathForRecordIcon(icon, sdo);
		} else if (icon.getDataObject().getName() == IconNameElement.ENTITY) {
			return getPathForEntityIcon(icon);
		}
		return Optional.empty();
	}

	public Optional<String> getPathForEntityIcon(COIcon icon) {
		String path = null;
		// HM values become a hierarchy icon path, EXTERNAL values are returned as stored, IMAGE
		// values become a storage path under IMAGE, and any other type gives empty.
		switch (icon.getDataObject().getType()) {
		case HM:
			path = icon.getDataObject().getValue() == null ? null : getHMIconPath(icon.getDataObject().getValue());
			break;
		case EXTERNAL:
			path = icon.getDataObject().getValue();
			break;
		case IMAGE:
			path = getImageIconPath(icon.getDataObject().getValue());
			break;
		default:
			break;
		}
		return Optional.ofNullable(path);
	}

	private Optional<String> getPathForRecordIcon(COIcon icon, DataObject sdo) {
		String path = null;
		Property iconField = sdo.getInstanceProperty(icon.getDataObject().getValue());
		String iconValue = sdo.getString(icon.getDataObject().getValue());
		// A file attachment id needs the storage-type prefix to yield a path; for example, DB_x7
		// becomes /file/{ors}/DB/DB_x7/content. An image URL field's value is used as the path
		// itself, and any other field type gives empty.
		if (isFileAttachment(iconField.getType())) {
			Matcher matcher = PATTERN_STORAGE_TYPE.matcher(iconValue);
			if (matcher.matches()) {
				path = getFileAttachmentIconPath(matcher, iconValue);
			}
		} else if (isImageURL(iconField.getType())) {
			path = iconValue;
		}
		return Optional.ofNullable(path);
	}

	private Optional<String> getPathFromBO(DataObject sdo) {
		MetadataFinder finder = new MetadataFinder(mrmRepository);

		MrmBaseObject bo = coRoot.findHubObject(mrmRepository);
		// Only hub objects whose table has the indicator set are looked up; otherwise the result
		// is empty.
		if(bo!=null && bo.getTable().getHmIndicator()) {
			HmEntityObject hmEntityObject = mrmRepository.findHmEntityObjectByTableName(bo.getName());
			Collection<HmEntityType> entityTypes = finder.findEntityTypes(hmEntityObject, coRoot);
			List<COField> fieldsWithFilters = finder.findFieldsWithFilters(hmEntityObject, coRoot);
			for(COField field : fieldsWithFilters) {
				String fieldName = field.getName();
				if(sdo.isSet(fieldName)) {
					String value = sdo.getString(fieldName);
            // A value matches an entity type by exact code, or by row id with surrounding spaces
            // trimmed on both sides.
            Optional<HmEntityType> entityType = entityTypes.stream().filter(e -> e.getCode().equals(value) || e.getRowid().trim().equals(value.trim())).findAny();
					if(entityType.isPresent()) {
						Properties props = StringUtil.propertiesFromString(entityType.get().getEntityType().getSettings());
						String iconPath = props.getProperty("IconFileName");
						// The first matching field ends the search, so a matched entity type
						// without an IconFileName setting gives empty even when later fields would
						// match.
						return Optional.ofNullable(iconPath).map(this::getHMIconPath);
					}
				}
			}
		}
		return Optional.empty();
	}

	private boolean isFileAttachment(Type type) {
		return "urn:co-types.informatica.mdm".equals(type.getURI()) && FILE_ATTACHMENT.equals(type.getName());
	}

	private boolean isImageURL(Type type) {
		return "urn:co-types.informatica.mdm".equals(type.getURI()) && IMAGE_URL.equals(type.getName());
	}

	private String getFileAttachmentIconPath(Matcher matcher, String fileId) {
		return getStorageIconPath(matcher.group("storageType"), fileId);
	}

	/**
	 * For example, folder.png becomes /request/hm_icons/folder.png?ors={ors}.
	 */
	private String getHMIconPath(String path) {
		return String.format("/request/hm_icons/%s?ors={ors}", path);
	}

	private String getImageIconPath(String fileName) {
		return getStorageIconPath(IMAGE_STORAGE_TYPE, fileName);
	}

	private String getStorageIconPath(String storageType, String file) {
		// The file id is trimmed before formatting, but the storage type is not.
		return String.format("/file/{ors}/%s/%s/content", storageType, file.trim());
	}
	
	public Optional<String> getIconLinkFromHM() {
	    MetadataFinder finder = new MetadataFinder(mrmRepository);
	    MrmBaseObject bo = coRoot.findHubObject(mrmRepository);
	    if(bo!=null && bo.getTable().getHmIndicator()) {
	      HmEntityObject hmEntityObject = mrmRepository.findHmEntityObjectByTableName(bo.getName());
	      Collection<HmEntityType> entityTypes = finder.findEntityTypes(hmEntityObject, coRoot);
	      List<COField> fieldsWithFilters = finder.findFieldsWithFilters(hmEntityObject, coRoot);
	      for(COField field : fieldsWithFilters) {
	        List<String> values = field.getFilterValues();
	        // Unlike getPathFromBO, codes and row ids are compared untrimmed against the
	        // configured filter values, and a match without an IconFileName setting moves on to
	        // the next field instead of ending the search.
	        Optional<String> iconPath = entityTypes.stream()
	            .filter(e->values.contains(e.getCode()) || values.contains(e.getRowid()))
	            .findAny()
	            .map(entityType -> {
	              Properties props = StringUtil.propertiesFromString(entityType.getEntityType().getSettings());
	              return props.getProperty("IconFileName");
	            })
	            .map(this::getHMIconPath);
	        if(iconPath.isPresent()) {
	          return iconPath;
	        }
	      }
	    }
	    return Optional.empty();
	  }
}
