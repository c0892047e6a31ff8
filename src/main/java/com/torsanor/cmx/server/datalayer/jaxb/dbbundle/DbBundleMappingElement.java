/*
 * Holds four column names as attributes of a mapping element. With field access JAXB fills the
 * fields directly, and each field is null when its attribute is absent. No propOrder is given,
 * since the type has no child elements.
 */
package com.torsanor.cmx.server.datalayer.jaxb.dbbundle;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The columns of a bundle's base object: the lookup code, the country and language of the
 * localized value, and the value itself.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dbBundleMappingType")
public class DbBundleMappingElement implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A column name string only; nothing in this class checks that the column exists in the
     * bundle's hub object.
     */
    @XmlAttribute(name = "keyColumn")
    protected String keyColumn;

    @XmlAttribute(name = "countryColumn")
    protected String countryColumn;

    /**
     * Country and language are separate columns, so a localized value is found by both together
     * with the key.
     */
    @XmlAttribute(name = "languageColumn")
    protected String languageColumn;

    /**
     * The column whose content is the localized text, as opposed to the key column that holds the
     * lookup code.
     */
    @XmlAttribute(name = "valueColumn")
    protected String valueColumn;

    /**
     * Plain accessor; returns null if the attribute was missing, so callers must handle an
     * unmapped key column.
     */
    public String getKeyColumn() {
        return keyColumn;
    }

    public void setKeyColumn(String value) {
        this.keyColumn = value;
    }

    public String getCountryColumn() {
        return countryColumn;
    }

    public void setCountryColumn(String value) {
        this.countryColumn = value;
    }

    public String getLanguageColumn() {
        return languageColumn;
    }

    public void setLanguageColumn(String value) {
        this.languageColumn = value;
    }

    public String getValueColumn() {
        return valueColumn;
    }

    public void setValueColumn(String value) {
        this.valueColumn = value;
    }
}
