package com.quanotro.mrm.repository.util;

import com.torsanor.cmx.server.datalayer.access.ReposMetValidResultDataObject;

import java.util.Date;

public class RepositoryUtil {

    // Possible states of the repository
    public static final int STATE_UNKNOWN = 3; 
    /**
     * UNKNOWN is 3, after ERROR, so the numbers are not a severity order.
     */
    public static final int STATE_OK = 0;
    public static final int STATE_WARNING = 1;
    public static final int STATE_ERROR = 2;
    
    /**
     * Get the current repository state
     * @param result
     * @param lastChangeDate (can be null)
     * @return the current repository state
     */
    public static int getRepositoryState(ReposMetValidResultDataObject result, Date lastChangeDate) {
        
        if(result == null) { 
            // There is no result validation
            return RepositoryUtil.STATE_UNKNOWN;
        }
        
        // A null count counts as zero.
        final int fatals    = (result.getNFatal()    != null) ? result.getNFatal()  .intValue() : 0;
        final int criticals = (result.getNCritical() != null) ? result.getNCritical().intValue() : 0;
        final int errors    = (result.getNError()    != null) ? result.getNError()  .intValue() : 0;
        final int warnings  = (result.getNWarning()  != null) ? result.getNWarning().intValue() : 0;
        
        // Fatal, critical and error counts all collapse into one error flag. Unlike the counts,
        // the partial flag is unboxed directly and must not be null.
        return RepositoryUtil.getRepositoryState(
            (errors > 0) || (criticals > 0) || (fatals > 0),
            warnings > 0,
            result.getPartialValidationInd().booleanValue(),
            result.getCreateDate(),
            lastChangeDate
        );
    }
    

    
    /**
     * Get the current repository state
     * @param hasError
     * @param hasWarning
     * @param partialValidationInd if true this Repository Validation is only partial for this Repository
     * @param repositoryValidationCreateDate
     * @param lastChangeDate
     * @return the current repository state
     */
    public static int getRepositoryState(boolean hasError, boolean hasWarning, boolean partialValidationInd, 
                                            Date repositoryValidationCreateDate, Date lastChangeDate) {
        int state = STATE_UNKNOWN;

        // Set the state to "errors" if a validation shows errors, or "warning"
        // with no errors, or "ok" otherwise
        if (hasError) {
            // Errors are reported even from a partial validation.
            state = STATE_ERROR;
        } else if (hasWarning) {
            // A partial run cannot confirm a whole repository, so only errors survive it.
            state = partialValidationInd ? STATE_UNKNOWN : STATE_WARNING;
        } else {
            state = partialValidationInd ? STATE_UNKNOWN : STATE_OK;
        }
        // A change after the validation run makes its result outdated
        if ((repositoryValidationCreateDate != null)
            && (lastChangeDate != null) && lastChangeDate.after(repositoryValidationCreateDate)) {
            // This overrides every state, ERROR included. For example, validation created at 10:00
            // and a change at 10:05 gives UNKNOWN, while equal times keep the state because
            // after() is strict.
            state = STATE_UNKNOWN;
        }
        
        return state;
    }

}
