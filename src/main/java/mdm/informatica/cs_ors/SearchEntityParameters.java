/*
 * Contract for SearchEntity parameters: the CO and output filters, text fields for query, fielded
 * query, operator, filters, facets and order, a pager, a system-field flag and a default page
 * size. SearchEntityParametersImpl stores every one under an SDO property of the same name.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.Pager;

import java.math.BigInteger;

/**
 * The parameters of a SearchEntity request.
 */
public interface SearchEntityParameters {

    CoFilter getCoFilter();

    void setCoFilter(CoFilter value);

    CoFilter getOutputFilter();

    void setOutputFilter(CoFilter value);

    /**
     * Plain text; this type does no parsing.
     */
    String getQuery();

    void setQuery(String value);

    /**
     * Kept apart from query under its own property, so both can be set at once.
     */
    String getFieldedQuery();

    void setFieldedQuery(String value);

    String getQueryOperator();

    void setQueryOperator(String value);

    String getFilters();

    void setFilters(String value);

    String getFacets();

    void setFacets(String value);

    String getOrder();

    void setOrder(String value);

    Pager getPager();

    void setPager(Pager value);

    boolean isReadSystemFields();

    void setReadSystemFields(boolean value);

    BigInteger getDefaultPageSize();

    void setDefaultPageSize(BigInteger value);
}
