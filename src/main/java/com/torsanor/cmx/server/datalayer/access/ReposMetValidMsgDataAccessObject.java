/*
 * Backs the validation-message interface with a column-mapped row. The interface methods read and
 * write ERROR_ID, MESSAGE_LEVEL and REPAIR_IND, read SEQ, and read and write REPAIR_FAIL_MESSAGE.
 * The class adds the accessors that only this row type has: the link to its validation result, the
 * checklet id and the substitution parameters. A caller holding only the interface can read SEQ
 * but cannot set it.
 */
package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_MET_VALID_MSG.
 */
public class ReposMetValidMsgDataAccessObject extends AbstractDataObject implements ReposMetValidMsgDataObject {

    public ReposMetValidMsgDataAccessObject() {
        super("ROWID_MET_VALID_MSG");
    }

    @Override
    public String getErrorId() {
        return getString("ERROR_ID");
    }

    @Override
    public void setErrorId(String errorId) {
        set("ERROR_ID", errorId);
    }

    @Override
    public Integer getLevel() {
        return getInteger("MESSAGE_LEVEL");
    }

    @Override
    public void setLevel(Integer level) {
        set("MESSAGE_LEVEL", level);
    }

    @Override
    public Integer getSeq() {
        return getInteger("SEQ");
    }

    @Override
    public Integer getRepairIndicator() {
        return getInteger("REPAIR_IND");
    }

    @Override
    public void setRepairIndicator(Integer repairIndicator) {
        set("REPAIR_IND", repairIndicator);
    }

    @Override
    public String getRepairFailMessage() {
        return getString("REPAIR_FAIL_MESSAGE");
    }

    @Override
    public void setRepairFailMessage(String repairFailMessage) {
        set("REPAIR_FAIL_MESSAGE", repairFailMessage);
    }

    /**
     * @return the rowid of the validation result the message belongs to
     */
    public String getValidResultRowId() {
        return getString("ROWID_MET_VALID_RESULT");
    }

    /**
     * Links the message to its result row, the id that ReposMetValidResultDataObject.getRowId
     * returns.
     */
    public void setValidResultRowId(String value) {
        set("ROWID_MET_VALID_RESULT", value);
    }

    /**
     * Sequence can only be assigned here, so code that orders messages must hold this concrete
     * type rather than the interface.
     */
    public void setSeq(Integer value) {
        set("SEQ", value);
    }

    public String getCheckletId() {
        return getString("CHECKLET_ID");
    }

    public void setCheckletId(String value) {
        set("CHECKLET_ID", value);
    }

    /**
     * @return the message's substitution values, as a JSON array of their texts
     */
    public String getParameters() {
        return getString("PARAMETERS");
    }

    public void setParameters(String value) {
        set("PARAMETERS", value);
    }
}
