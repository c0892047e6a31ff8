package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.FuzzyFilterList;

/**
 * The parameters of a MatchCO request: the CO root (coFilter), the field values to match, the
 * match rule set and the match columns (comma-separated).
 */
public interface MatchCOParameters {

    CoFilter getCoFilter();

    CoFilter getOutputFilter();

    FuzzyFilterList getFuzzyFilter();

    String getMatchRuleSet();

    String getMatchColumns();

    boolean isReadSystemFields();
}
