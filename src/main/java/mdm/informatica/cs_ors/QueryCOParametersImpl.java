/*
 * Backs QueryCOParameters with one named SDO property per accessor pair. Each setter writes the
 * property its getter reads, so renaming one string without the other loses the value. Primitive
 * flags are boxed on set and converted back by getBoolean.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CoFilter;

import java.math.BigInteger;
import java.util.Date;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the QueryCOParameters type.
 */
public class QueryCOParametersImpl extends SDODataObject implements QueryCOParameters {

    @Override
    public CoFilter getCoFilter() {
        // Null while unset; the cast requires a CoFilter.
        return (CoFilter) getDataObject("coFilter");
    }

    @Override
    public void setCoFilter(CoFilter value) {
        set("coFilter", value);
    }

    @Override
    public CoFilter getOutputFilter() {
        // Kept apart from coFilter, so setting one leaves the other unchanged.
        return (CoFilter) getDataObject("outputFilter");
    }

    @Override
    public void setOutputFilter(CoFilter value) {
        set("outputFilter", value);
    }

    @Override
    public boolean isCaseInsensitive() {
        // An unset flag reads as false, so callers see false until it is set.
        return getBoolean("caseInsensitive");
    }

    @Override
    public void setCaseInsensitive(boolean value) {
        set("caseInsensitive", value);
    }

    @Override
    public Date getEffectiveDate() {
        // getDate returns null when no effective date was set.
        return getDate("effectiveDate");
    }

    @Override
    public void setEffectiveDate(Date value) {
        set("effectiveDate", value);
    }

    @Override
    public boolean isReadSystemFields() {
        return getBoolean("readSystemFields");
    }

    @Override
    public void setReadSystemFields(boolean value) {
        set("readSystemFields", value);
    }

    @Override
    public BigInteger getDefaultPageSize() {
        // Null when unset; no default size is filled in here.
        return getBigInteger("defaultPageSize");
    }

    @Override
    public void setDefaultPageSize(BigInteger value) {
        set("defaultPageSize", value);
    }
}
