package com.torsanor.cmx.server.datalayer.access;

/**
 * A message of a metadata validation: the error id, its level and its repair state.
 */
public interface ReposMetValidMsgDataObject extends DataObject {

    String getErrorId();

    void setErrorId(String errorId);

    Integer getLevel();

    void setLevel(Integer level);

    Integer getSeq();

    Integer getRepairIndicator();

    void setRepairIndicator(Integer repairIndicator);

    String getRepairFailMessage();

    void setRepairFailMessage(String repairFailMessage);
}
