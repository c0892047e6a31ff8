package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.DefaultValueElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.FieldElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.FilterOperatorElement;
import com.torsanor.util.BooleanUtil;
import com.torsanor.util.database.DataType;
import com.valmeto.mdm.cs.steps.meta.HmFieldInfo;
import com.valmeto.mdm.cs.steps.meta.SimpleFieldInfo;
import com.quanotro.common.xml.sdo.SDOSimpleTypeFactory;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;

/**
 * Composite objects field.
 * 
 *         Field represents a column which is part of composite object. it should be attribute of COSimple
 * 
 */
public class COField extends AbstractFilterable<FieldElement, COSimple<?, ?>> implements BEField, DefaultValueHolder {

    private static final long serialVersionUID = 4937465509795340646L;

    private List<MetaDefaultValue> defaultValues = new ArrayList<>();

    public COField() {
        this(new FieldElement());
    }

    public COField(FieldElement dataObject) {
        super(dataObject);
    }

    /**
     * Field name
     */
    @Override
    public String getName() {
        return getDataObject().getName();
    }

    /**
     * @see MrmBaseObject#getGlobalUid(MrmRepository)
     */
    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        String[] parentUid = getParent().getGlobalUid(repository);
        // The field's segment is added under its parent's uid below Fields. The name is trimmed,
        // and a null name becomes empty.
        return HubObject.appendGlobalUid(parentUid, "Fields", StringUtils.trimToEmpty(getDataObject().getName()));
    }

    /**
     * @see MrmBaseObject#getQuanotroObjectType(MrmRepository)
     */
    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.CO_FIELD;
    }

    /**
     * get field column name
     * 
     * @return field column name
     */
    public String getColumnName() {
        return getDataObject().getColumn();
    }

    /**
     * @return Field's type
     */
    public String getType() {
        return getDataObject().getType();
    }

    /**
     * each type could have a namespace associated with. So, that type will be taken out of that name space
     * 
     * @return type name space
     */
    public String getUri() {
        return getDataObject().getUri();
    }

    /**
     * For a field, we need to search for column in MrmColumn map in mrm repository.
     * 
     * @param repository Mrm Repository.
     * @return MrmColumn that corresponds to the column element we have in schema.It is easy to validate this column in
     *         MrmRepository.
     */
    public MrmColumn getColumn(MrmRepository repository) {
        // The parent must be a COSimple. Returns null when its hub object is not found, and
        // otherwise whatever the lookup by column name gives.
        MrmBaseObject hubObject = ((COSimple) getParent()).findHubObject(repository);
        return (hubObject != null) ? hubObject.findColumnByName(getDataObject().getColumn()) : null;
    }

    /**
     * Just setter for field name
     * 
     * @param name field name
     */
    public void setName(String name) {
        getDataObject().setName(name);
    }

    /**
     * Just setter for column name
     * 
     * @param column column name
     */
    public void setColumn(String column) {
        getDataObject().setColumn(column);
    }

    /**
     * COncrete type.
     * 
     * @param type Seting field type
     */
    public void setType(String type) {
        getDataObject().setType(type);
    }

    /**
     * namespace -> $TypeDef -> Type
     * 
     * @param uri Type name space
     */
    public void setUri(String uri) {
        getDataObject().setUri(uri);
    }

    /**
     * Converts a DataType into a QName.
     * 
     * @param dataType The datatype to convert.
     * @return The equivalent SDO type.
     */
    public static QName convertType(DataType dataType) {
        // A null dataType throws NullPointerException from the switch. Types not listed fall back
        // to STRING so the field always has a type.
        switch (dataType) {
            case CHAR:
            case NCHAR:
            case NVARCHAR:
            case VARCHAR:
                return SDOSimpleTypeFactory.STRING;
            case DATE:
            case TIMESTAMP:
                return SDOSimpleTypeFactory.DATE;
            case INT:
                return SDOSimpleTypeFactory.INTEGER;
            case NUMBER:
                return SDOSimpleTypeFactory.DECIMAL;
            default:
                return SDOSimpleTypeFactory.STRING; // default, so that we are sending something
        }
    }

    @Override
    public String getLabel() {
        return getDataObject().getLabel();
    }

    public void setLabel(String label) {
        getDataObject().setLabel(label);
    }

    @Override
    public BEFieldMeta getMetadata(MrmRepository mrmRepository) {
        BEFieldMeta beFieldMeta = new BEFieldMeta();

        // A blank label falls back to the field name.
        beFieldMeta.setLabel(StringUtils.isBlank(getLabel()) ? getName() : getLabel());

        MrmColumn mrmColumn = getColumn(mrmRepository);
        boolean explicitType = StringUtils.isNotBlank(getType());
        if (explicitType) {
            // A configured type takes precedence over the column's type. A null uri means the
            // commonj.sdo namespace, while an empty uri is kept as is.
            beFieldMeta.setXmlType(new QName(getUri() != null ? getUri() : "commonj.sdo", getType()));
        }

        // Length, digits, uid and flags come only from a resolved column. Without one the field is
        // reported as neither system nor putable.
        if (mrmColumn != null) {
            // type, length and digits come from the column unless a type is configured explicitly
            if (!explicitType) {
                DataType dataType = mrmColumn.getDataType();
                beFieldMeta.setXmlType(convertType(dataType));
            }
            beFieldMeta.setLength(mrmColumn.getColumn().getDataLength());
            beFieldMeta.setFractionDigits(mrmColumn.getColumn().getDataScale());
            beFieldMeta.setTotalDigits(getDataPrecision(mrmColumn));
            beFieldMeta.setUidColumn(mrmColumn.getQuanotroObjectUid(mrmRepository));
            beFieldMeta.setSystem(mrmColumn.isSystemColumn(mrmRepository));
            beFieldMeta.setPutable(mrmColumn.isPutable());
            beFieldMeta.setTrust(mrmColumn.isTrusEnabled());
            beFieldMeta.setApplyNullValues(BooleanUtil.isTrue(mrmColumn.getColumn().getMergeUpdateNullAllowIndicator()));
        } else {
            beFieldMeta.setSystem(false);
            beFieldMeta.setPutable(false);
        }

        beFieldMeta.setReadOnly(this.isReadOnly());
        beFieldMeta.setRequired(this.isRequired());

        // setting filters
        if (getFilterOperator() != null) {
            // The values are copied and sorted so the published order does not depend on the
            // stored order. Only IN and NOT_IN are mapped; other operators set neither list.
            ArrayList<String> values = new ArrayList<>(getFilterValues());
            Collections.sort(values);
            if (FilterOperatorElement.IN.equals(getFilterOperator())) {
                beFieldMeta.setAllowedValues(values);
            } else if (FilterOperatorElement.NOT_IN.equals(getFilterOperator())) {
                beFieldMeta.setForbiddenValues(values);
            }
        }
        
        beFieldMeta.setDisplayFormat(getDisplayFormat());
        
        beFieldMeta.setFilterable(true);
        
        // Set sortable for CO
        beFieldMeta.setSortable(true);

        // Lookup info from HmFieldInfo wins, and SimpleFieldInfo is the fallback when it is null.
        // orElse is eager, so SimpleFieldInfo is built on every call.
        beFieldMeta.setLookupInfo(Optional.ofNullable(new HmFieldInfo(mrmRepository, this).getLookupInfo())
                .orElse(new SimpleFieldInfo(this).getLookupInfo()));

        return beFieldMeta;
    }

    /**
     * INT columns report 0 total digits whatever precision the column holds. Every other type
     * passes the column precision through.
     */
    private Integer getDataPrecision(MrmColumn mrmColumn) {
        switch (mrmColumn.getDataType()) {
            case INT:
                return 0;
            default:
                return mrmColumn.getColumn().getDataPrecision();
        }
    }

    public Boolean isReadOnly() {
        return getDataObject().isReadOnly();
    }

    public String getDisplayFormat() {
    	return getDataObject().getDisplayFormat();
    }
    
    public Boolean isRequired() {
        return getDataObject().isRequired();
    }

    public void setReadonly(Boolean readOnly) {
        getDataObject().setReadOnly(readOnly);
    }

    public void setRequired(Boolean required) {
        getDataObject().setRequired(required);
    }

    @Override
    public void setDataObject(FieldElement dataObject) {
        super.setDataObject(dataObject);
        // Each default value element gets a wrapper parented to this field, appended to
        // defaultValues.
        List<DefaultValueElement> defaultValueElements = dataObject.getDefaultValue();
        for (DefaultValueElement defaultValueElement : defaultValueElements) {
            defaultValues.add(createDefaultValue(defaultValueElement));
        }
    }

    private MetaDefaultValue createDefaultValue(DefaultValueElement defaultValueElement) {
        MetaDefaultValue defaultValue = new MetaDefaultValue();
        defaultValue.setParent(this);
        defaultValue.setDataObject(defaultValueElement);
        return defaultValue;
    }

    @Override
    public void addDefaultValue(MetaDefaultValue defaultValue) {
        // Keeps the wrapper list and the element's default value list in step.
        if (defaultValues.add(defaultValue)) {
            defaultValue.setParent(this);
            getDataObject().getDefaultValue().add(defaultValue.getDataObject());
        }
    }

    @Override
    public void removeDefaultValue(MetaDefaultValue defaultValue) {
        if (defaultValues.remove(defaultValue)) {
            defaultValue.setParent(null);
            getDataObject().getDefaultValue().remove(defaultValue.getDataObject());
        }
    }

    @Override
    public List<MetaDefaultValue> getDefaultValues() {
        return defaultValues;
    }

    @Override
    public Collection<Object> getChildObjects() {
		// Returns a copy, so changing the result does not change this field's default values.
		List<Object> objects = new ArrayList<Object>();
		objects.addAll(defaultValues);
		return objects;
	}

    @Override
    public COField getCoField() {
        return this;
    }

}
