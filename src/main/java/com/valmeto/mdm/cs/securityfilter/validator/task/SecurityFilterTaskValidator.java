package com.valmeto.mdm.cs.securityfilter.validator.task;

import com.valmeto.mdm.bpm2.be.BETaskData;
import com.valmeto.mdm.bpm2.be.BETaskRecord;
import com.valmeto.mdm.cs.securityfilter.DataAccessDeniedException;
import com.valmeto.mdm.cs.securityfilter.validator.sql.SecurityFilterSqlValidator;
import com.valmeto.mdm.cs.server.invoker.Element;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;

import org.apache.commons.lang.StringUtils;

/**
 * Checks the records a task is about against the data security filter of the user: a user may
 * work on a task only when the user may read each of its records, active or pending.
 */
public class SecurityFilterTaskValidator {

    private static final String XREF_SUFFIX = ".XREF";

    private final StepContext stepContext;

    public SecurityFilterTaskValidator(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * Records without a rowid, and records of entities the repository does not hold, are passed.
     *
     * @throws DataAccessDeniedException SIP-55101 for the first record outside the user's filter
     */
    public void validate(BETaskData taskData) {
        for (BETaskRecord record : taskData.getTaskRecords()) {
            String rowid = StringUtils.trimToNull(record.getRowId());
            String entity = StringUtils.removeEnd(StringUtils.trimToEmpty(record.getBusinessEntityNode()), XREF_SUFFIX);
            Element element = stepContext.getRepository().getCoElement(entity);
            Element root = stepContext.getRepository().getCoElement(StringUtils.substringBefore(entity, "."));
            if (rowid == null || !(element instanceof Simple) || !(root instanceof Simple)) {
                continue;
            }
            Simple simple = (Simple) element;
            if (new SecurityFilterSqlValidator(stepContext, (Simple) root, true).accessDenied(simple, rowid)) {
                throw new DataAccessDeniedException("SIP-55101", new Object[] {entity, rowid});
            }
        }
    }
}
