/*
 * Read-only typed access to MatchCO parameters: every accessor is a getter over an SDO property of
 * the same name. Values can be placed only through the inherited generic set methods, not through
 * this interface.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.FuzzyFilterList;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the MatchCOParameters type.
 */
public class MatchCOParametersImpl extends SDODataObject implements MatchCOParameters {

    @Override
    public CoFilter getCoFilter() {
        return (CoFilter) getDataObject("coFilter");
    }

    @Override
    public CoFilter getOutputFilter() {
        // outputFilter is a second CoFilter, kept apart from coFilter under its own property.
        return (CoFilter) getDataObject("outputFilter");
    }

    @Override
    public FuzzyFilterList getFuzzyFilter() {
        return (FuzzyFilterList) getDataObject("fuzzyFilter");
    }

    @Override
    public String getMatchRuleSet() {
        // Null when no rule set is named.
        return getString("matchRuleSet");
    }

    @Override
    public String getMatchColumns() {
        // No splitting happens here: the comma-separated list comes back as one string.
        return getString("matchColumns");
    }

    @Override
    public boolean isReadSystemFields() {
        // An unset flag reads as false.
        return getBoolean("readSystemFields");
    }
}
