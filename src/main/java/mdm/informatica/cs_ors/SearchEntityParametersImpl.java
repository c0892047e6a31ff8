/*
 * Backs SearchEntityParameters with one SDO property per accessor pair. Text getters pass through
 * getString, object getters cast the stored child, and the flag and page size use typed SDO
 * conversions. Each setter stores the value as given, without parsing or checking.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.Pager;

import java.math.BigInteger;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the SearchEntityParameters type.
 */
public class SearchEntityParametersImpl extends SDODataObject implements SearchEntityParameters {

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
        // Separate from coFilter; each filter is set and read on its own.
        return (CoFilter) getDataObject("outputFilter");
    }

    @Override
    public void setOutputFilter(CoFilter value) {
        set("outputFilter", value);
    }

    @Override
    public String getQuery() {
        // Null, not an empty string, when no query text was set.
        return getString("query");
    }

    @Override
    public void setQuery(String value) {
        set("query", value);
    }

    @Override
    public String getFieldedQuery() {
        // The same null-when-unset rule applies; query and fieldedQuery do not affect each other
        // here.
        return getString("fieldedQuery");
    }

    @Override
    public void setFieldedQuery(String value) {
        set("fieldedQuery", value);
    }

    @Override
    public String getQueryOperator() {
        // The operator is stored as free text; no list of allowed values is checked here.
        return getString("queryOperator");
    }

    @Override
    public void setQueryOperator(String value) {
        set("queryOperator", value);
    }

    @Override
    public String getFilters() {
        // filters is one string, not a list; any structure inside it is left to the reader.
        return getString("filters");
    }

    @Override
    public void setFilters(String value) {
        set("filters", value);
    }

    @Override
    public String getFacets() {
        // facets follows the same rule: a single string, null when unset.
        return getString("facets");
    }

    @Override
    public void setFacets(String value) {
        set("facets", value);
    }

    @Override
    public String getOrder() {
        // order is likewise one string, null when unset.
        return getString("order");
    }

    @Override
    public void setOrder(String value) {
        set("order", value);
    }

    @Override
    public Pager getPager() {
        // Null when no pager was set.
        return (Pager) getDataObject("pager");
    }

    @Override
    public void setPager(Pager value) {
        set("pager", value);
    }

    @Override
    public boolean isReadSystemFields() {
        // An unset flag reads as false.
        return getBoolean("readSystemFields");
    }

    @Override
    public void setReadSystemFields(boolean value) {
        set("readSystemFields", value);
    }

    @Override
    public BigInteger getDefaultPageSize() {
        // Null when unset; no default is substituted.
        return getBigInteger("defaultPageSize");
    }

    @Override
    public void setDefaultPageSize(BigInteger value) {
        set("defaultPageSize", value);
    }
}
