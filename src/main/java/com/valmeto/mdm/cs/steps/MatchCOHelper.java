/*
 * Builds a fuzzy match search request for a composite object and checks a match request's fields
 * before it is run. createSearchQueryRequest resolves each fuzzy filter field, groups the values
 * into one Record per owning base object, rewrites date and timestamp values into SSA_DATE_FORMAT,
 * then adds the match rule set, match columns, pending-state flag and paging. validateRequest
 * compares the same filter fields against the readable field names and the match template's
 * matchable and mandatory fields, and throws on the first breach. Both methods take their inputs
 * from MatchCOParams and use the step context for repository lookups.
 */
package com.valmeto.mdm.cs.steps;

import com.torsanor.util.database.DataType;
import com.valmeto.mdm.cs.server.invoker.CoRoot;
import com.valmeto.mdm.cs.server.invoker.HubObject;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.SimpleImpl;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.sdo.cs.base.FuzzyFilter;
import com.valmeto.mdm.sdo.cs.base.FuzzyFilterList;
import com.valmeto.mdm.searchquery.LocalSearchQuerySAMHelper;
import com.valmeto.mdm.searchquery.SearchQueryMetaRepository;
import com.valmeto.mdm.searchquery.SearchQueryMetaRepositoryImpl;
import com.valmeto.mdm.searchquery.SearchQueryMetadata;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.MatchType;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.QuanotroObjectType;
import com.quanotro.sif.message.mrm.SearchMatchRequest;
import com.quanotro.sif.message.mrm.SearchRequestBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang.StringUtils;

class MatchCOHelper extends AbstractListCOHelper<MatchCOParams> {

    /**
     * Target pattern for date and timestamp filter values: year/month/day, then 24-hour time,
     * separated by slashes, a space and colons.
     */
    public static final String SSA_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

    public MatchCOHelper(StepContext stepContext) {
        super(stepContext);
    }

    @Override
    SearchRequestBase createSearchQueryRequest(MatchCOParams params,
            Simple simple, CoFilterNode coFilterNode, PagerWrapper pager) throws StepException {
        // The cast assumes the Simple is a SimpleImpl; any other implementation fails here with a
        // ClassCastException.
        COSimple<?,?> coSimple = ((SimpleImpl) simple).getDelegate();
        FuzzyFilterList fuzzyFilterList = params.getFuzzyFilterList();
        // Keyed by hub object name, so filters on fields of the same base object share one Record,
        // while fields that resolve into a nested object go into a separate Record.
        Map<String, Record> map = new HashMap<>();
        for (FuzzyFilter fuzzyFilter : fuzzyFilterList.getFilterItem()) {
            // The filter's field path is resolved against this simple; an unknown path throws
            // SIP-50216 with the field and the object's full name.
            COField coField = (COField) COUtil.getNode(coSimple, fuzzyFilter.getField());
            if (coField == null) {
                throw new SipRuntimeException("SIP-50216", new Object[]{fuzzyFilter.getField(),
                    simple.getFullName()}, "Field not found");
            }
            // The field's parent node decides which base object the value belongs to, and this can
            // differ from the simple's own hub object when the field is nested.
            String hubObject = ((COSimple) coField.getParent()).getHubObject();
            Record record = map.get(hubObject);
            if (record == null) {
                record = new Record();
                record.setQuanotroObjectUid(QuanotroObjectType.BASE_OBJECT.makeUid(hubObject));
                map.put(hubObject, record);
            }
            // The stored value is the column name paired with the preprocessed value, so date
            // columns carry the reformatted text rather than the caller's input.
            record.setField(new Field(coField.getColumnName(),
                preProcessValue(coField, fuzzyFilter.getValue())));
        }
        SearchMatchRequest searchMatchRequest = new SearchMatchRequest();
        // Records come from a HashMap, so their order in the request follows no defined order.
        searchMatchRequest.setRecordsToMatch(new ArrayList<>(map.values()));
        HubObject hubObject = simple.getHubObject();
        // The request is addressed to the simple's own base object even when some records belong
        // to other base objects.
        searchMatchRequest.setQuanotroObjectUid(hubObject.getUid().toString());
        searchMatchRequest.setIncludePending(isIncludePending(coFilterNode, hubObject));

        String matchRuleSet = params.getMatchRuleSet();
        // A blank rule set sends MatchType.NONE and no rule set uid; otherwise the uid is built
        // from the hub object name and the rule set name, and MatchType.BOTH is used.
        if (StringUtils.isBlank(matchRuleSet)) {
            searchMatchRequest.setMatchType(MatchType.NONE);
        } else {
            String matchRuleSetUid = QuanotroObjectType.MATCH_RULE_SET.makeUid(
                    hubObject.getUid().getName(), matchRuleSet);
            searchMatchRequest.setMatchRuleSetUid(matchRuleSetUid);
            searchMatchRequest.setMatchType(MatchType.BOTH);
        }

        // A null match column collection is treated as empty, so no match column uids are added.
        Collection<String> matchColumns = Optional.ofNullable(params.getMatchColumns())
                .orElse(Collections.emptyList());
        for (String matchColumn : matchColumns) {
            searchMatchRequest.addMatchColumnUid(matchColumn);
        }

        searchMatchRequest.setRecordsToReturn(pager.getRecordsToReturn());
        searchMatchRequest.setReturnTotal(pager.isReturnTotal());
        return searchMatchRequest;
    }

    /**
     * Blank values are returned unchanged without any column lookup. DATE values are parsed as XML
     * Schema dates and TIMESTAMP values as XML Schema date-times; values of other types pass
     * through as given. A parse failure becomes SIP-50273 with the value and field name.
     */
    private String preProcessValue(COField coField, String value) throws StepException {
        if (StringUtils.isNotBlank(value)) {
            MrmColumn mrmColumn = coField.getColumn(
                    StepHelper.getMrmRepository(stepContext.getRepository()));

            DataType columnDataType = mrmColumn.getDataType();
            // A new formatter is created on each call, so no formatter instance is shared between
            // calls. It formats in the JVM default time zone, so an input carrying a different
            // offset is shifted into local time.
            SimpleDateFormat SSAFormat = new SimpleDateFormat(SSA_DATE_FORMAT);

            try {
                if (columnDataType == DataType.DATE) {
                    Calendar calendar = DatatypeConverter.parseDate(value);
                    value = SSAFormat.format(calendar.getTime());
                }

                // This check and the DATE check cannot both match, so at most one conversion is
                // applied.
                if (columnDataType == DataType.TIMESTAMP) {
                    Calendar calendar = DatatypeConverter.parseDateTime(value);
                    value = SSAFormat.format(calendar.getTime());
                }
            } catch (IllegalArgumentException e) {
                throw new SipRuntimeException("SIP-50273", new Object[]{value, coField.getName()},
                        "Invalid value for date field");
            }
        }
        return value;
    }

    /**
     * Pending records are included only when the hub object is state-enabled and the filter's
     * record states contain the PENDING name; a null list yields false.
     */
    private static boolean isIncludePending(CoFilterNode coFilterNode, HubObject hubObject) {
        List<String> recordState = coFilterNode.getRecordState();
        return hubObject.isStateEnabled()
                && recordState != null
                && recordState.contains(HubStateIndicator.PENDING.getName());
    }

    /**
     * With no rule set, the template is looked up under the literal name NONE.
     */
    public void validateRequest(MatchCOParams params, CoRoot coRoot) throws StepException {
        String beName = coRoot.getName();
        String matchRuleSet = StringUtils.isBlank(params.getMatchRuleSet())
                ? "NONE" : params.getMatchRuleSet();
        Set<String> readableFieldNames = new LocalSearchQuerySAMHelper(stepContext)
                .getReadableFieldNames(beName);
        SearchQueryMetaRepository queryMetaRepository =
                new SearchQueryMetaRepositoryImpl(stepContext.getMrmRepository());
        SearchQueryMetadata searchQueryMetadata =
                queryMetaRepository.queryTemplate(beName, matchRuleSet);

        // Names are removed from this collection as filter fields are seen, so whatever is left at
        // the end is the set of mandatory fields that were not supplied.
        Collection<String> mandatoryFieldNames = searchQueryMetadata.getMandatoryFieldNames();
        Collection<String> matchableFieldNames = searchQueryMetadata.getAllFieldNames();

        FuzzyFilterList fuzzyFilterList = params.getFuzzyFilterList();
        for (FuzzyFilter fuzzyFilter : fuzzyFilterList.getFilterItem()) {
            String fuzzyField = fuzzyFilter.getField();
            // The readable check runs first, so a field that is both unreadable and non-matchable
            // is reported as SIP-50250.
            if (!readableFieldNames.contains(fuzzyField)) {
                throw new SipRuntimeException("SIP-50250");
            }
            if (!matchableFieldNames.contains(fuzzyField)) {
                throw new SipRuntimeException("SIP-50253", fuzzyField,
                        "Non-matchable field(s) in request");
            }
            // A duplicate filter field has no further effect here, because the name was already
            // removed.
            mandatoryFieldNames.remove(fuzzyField);
        }
        // All missing mandatory names are reported together in a single SIP-50023.
        if (!mandatoryFieldNames.isEmpty()) {
            throw new SipRuntimeException(
                    "SIP-50023", mandatoryFieldNames, "Required field is not provided.");
        }
    }
}
