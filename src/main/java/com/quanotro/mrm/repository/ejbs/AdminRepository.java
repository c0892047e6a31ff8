package com.quanotro.mrm.repository.ejbs;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.ReposMetValidResultDataObject;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.quanotro.mrm.repository.beans.validation.ValidationError;

import java.util.Collection;

/**
 * The repository administration bean: validates the metadata of an ORS, keeps each validation's
 * result and messages in the ORS, and answers from them.
 */
public interface AdminRepository {

    /**
     * Validates the metadata of the ORS and keeps the result and its messages.
     *
     * @param checkletIds the checks to run; null runs them all
     * @return the result kept
     */
    ReposMetValidResultDataObject validateMetaData(ConnectionData connectionData, Collection<String> checkletIds)
            throws ReposException, DataAccessException;

    /**
     * @return the state of the ORS's metadata after its last validation: 0 valid, 1 valid with
     *         warnings, 2 invalid, 3 unknown (never validated, validated in part only, or changed
     *         since)
     */
    int getDatabaseState(ConnectionData connectionData) throws ReposException, DataAccessException;

    /**
     * @return for each ORS, the result of its last validation, or null when it has none
     */
    ReposMetValidResultDataObject[] getLatestResults(ConnectionData[] connectionData)
            throws ReposException, DataAccessException;

    /**
     * @return the messages of the validation result of the rowid, in the order they were found
     */
    ValidationError[] getValidationMessages(ConnectionData connectionData, String rowidResult)
            throws ReposException, DataAccessException;
}
