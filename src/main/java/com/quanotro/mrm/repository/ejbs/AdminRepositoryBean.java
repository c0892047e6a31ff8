/*
 * Runs metadata validations, stores what they find and reads it back. validateMetaData times the
 * run, commits the result row, then commits one message row per error, numbered from 1, with its
 * parameters held as a JSON array of strings. getDatabaseState and getLatestResults both start
 * from the newest result by create date. getValidationMessages reloads one result's messages and
 * sorts them by their number, so they come back in the order found.
 */
package com.quanotro.mrm.repository.ejbs;

import com.google.gson.Gson;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.DataAccessManager;
import com.torsanor.cmx.server.datalayer.access.DataObjectType;
import com.torsanor.cmx.server.datalayer.access.ReposMetValidMsgDataAccessObject;
import com.torsanor.cmx.server.datalayer.access.ReposMetValidResultDataObject;
import com.torsanor.cmx.server.datalayer.access.queries.QueryCriteriaFromSqlStatement;
import com.torsanor.cmx.server.datalayer.access.queries.newcleanse.QueryCriteriaByRowId;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.quanotro.mrm.repository.beans.validation.ValidationError;
import com.quanotro.mrm.repository.util.RepositoryDataRetriever;
import com.quanotro.mrm.repository.util.RepositoryUtil;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * The AdminRepository bean: validates with AdminRepositoryInternalImpl and keeps the results in
 * C_REPOS_MET_VALID_RESULT and their messages, with their substitution values, in
 * C_REPOS_MET_VALID_MSG. The start binds it under JNDI_NAME, where LocalEjbLookupFactory finds it.
 */
public class AdminRepositoryBean implements AdminRepository {

    /** The JNDI name LocalEjbLookupFactory looks the bean up under. */
    public static final String JNDI_NAME = "java:app/quanotro-ejb/AdminRepositoryBean!" + AdminRepository.class.getName();

    /**
     * Ordered so that the newest result comes first.
     */
    private static final String LATEST_RESULT = "SELECT * FROM C_REPOS_MET_VALID_RESULT ORDER BY CREATE_DATE DESC";

    /**
     * Gson instances are thread-safe, so one instance serves every call.
     */
    private static final Gson GSON = new Gson();

    @Override
    public ReposMetValidResultDataObject validateMetaData(ConnectionData connectionData, Collection<String> checkletIds)
            throws ReposException, DataAccessException {
        // The clock starts before validation, so the stored duration in milliseconds covers
        // checking and counting but not the commits.
        long start = System.currentTimeMillis();
        AdminRepositoryInternalImpl impl = new AdminRepositoryInternalImpl();
        // A null repository makes the validation load it from the ORS, and a null error list makes
        // it start a new one.
        List<ValidationError> errors = impl.validateMetaData(connectionData, null, checkletIds, null);
        ReposMetValidResultDataObject result = impl.populateReposResult(errors, checkletIds);
        // This replaces the create date that populateReposResult set, so the stored date is when
        // validation finished.
        result.setCreateDate(Timestamp.from(Instant.now()));
        result.setDuration(System.currentTimeMillis() - start);
        DataAccessManager manager = new DataAccessManager(connectionData);
        // The result is committed first, and each message then takes result.getRowId() as its
        // link.
        manager.commit(result);
        int seq = 0;
        for (ValidationError error : errors) {
            ReposMetValidMsgDataAccessObject message = (ReposMetValidMsgDataAccessObject) error.getDataObject();
            message.setValidResultRowId(result.getRowId());
            // The pre-increment numbers the messages 1, 2, 3 and so on, and getValidationMessages
            // sorts on this number.
            message.setSeq(++seq);
            message.setCheckletId(error.getCheckletId());
            List<String> parameters = new ArrayList<>();
            for (Object parameter : error.getParameters()) {
                // A null parameter stays null instead of becoming the text "null", so {"FK_ORDER",
                // null} is stored as ["FK_ORDER",null].
                parameters.add(parameter == null ? null : parameter.toString());
            }
            message.setParameters(GSON.toJson(parameters));
            manager.commit(message);
        }
        return result;
    }

    @Override
    public int getDatabaseState(ConnectionData connectionData) throws ReposException, DataAccessException {
        // The newest stored result is combined with the repository's last change date, and
        // RepositoryUtil maps the two to the state number.
        return RepositoryUtil.getRepositoryState(latestResult(connectionData),
                new RepositoryDataRetriever(connectionData).getLastChangeDate());
    }

    @Override
    public ReposMetValidResultDataObject[] getLatestResults(ConnectionData[] connectionData)
            throws ReposException, DataAccessException {
        ReposMetValidResultDataObject[] results = new ReposMetValidResultDataObject[connectionData.length];
        for (int i = 0; i < connectionData.length; i++) {
            // Each ORS is read on its own, and its entry is whatever its newest-result lookup
            // returns.
            results[i] = latestResult(connectionData[i]);
        }
        return results;
    }

    private static ReposMetValidResultDataObject latestResult(ConnectionData connectionData) throws DataAccessException {
        return new DataAccessManager(connectionData).loadDataObject(DataObjectType.MET_VALID_RESULT,
                new QueryCriteriaFromSqlStatement(LATEST_RESULT));
    }

    @Override
    public ValidationError[] getValidationMessages(ConnectionData connectionData, String rowidResult)
            throws ReposException, DataAccessException {
        List<ReposMetValidMsgDataAccessObject> messages = new DataAccessManager(connectionData).loadDataObjects(
                DataObjectType.MET_VALID_MSG, new QueryCriteriaByRowId("ROWID_MET_VALID_RESULT", rowidResult));
        // The messages are sorted here by the stored sequence, because the load itself asks for no
        // order.
        messages.sort(Comparator.comparing(ReposMetValidMsgDataAccessObject::getSeq));
        ValidationError[] errors = new ValidationError[messages.size()];
        for (int i = 0; i < errors.length; i++) {
            ReposMetValidMsgDataAccessObject message = messages.get(i);
            errors[i] = new ValidationError(message);
            errors[i].setCheckletId(message.getCheckletId());
            // Messages stored without a parameter list get none. Otherwise the JSON is read back
            // as strings, whatever type each parameter had when validated.
            if (message.getParameters() != null) {
                errors[i].addParameters(GSON.fromJson(message.getParameters(), String[].class));
            }
        }
        return errors;
    }
}
