package com.valmeto.mdm.sdo.task.base;

import java.util.Date;
import java.util.List;

/**
 * A task as the task services take and give it: what it is, who owns it, the records it is about and the ids of the files attached to it.
 */
public interface TaskData {

    String getTaskId();

    void setTaskId(String value);

    String getTaskType();

    void setTaskType(String value);

    String getTitle();

    void setTitle(String value);

    String getComments();

    void setComments(String value);

    String getStatus();

    void setStatus(String value);

    String getPriority();

    void setPriority(String value);

    Date getDueDate();

    void setDueDate(Date value);

    String getOwner();

    void setOwner(String value);

    String getCreator();

    void setCreator(String value);

    Date getCreateDate();

    void setCreateDate(Date value);

    String getUpdatedBy();

    void setUpdatedBy(String value);

    Date getLastUpdateDate();

    void setLastUpdateDate(Date value);

    String getBusinessEntity();

    void setBusinessEntity(String value);

    String getOrsId();

    void setOrsId(String value);

    String getProcessId();

    void setProcessId(String value);

    String getInteractionId();

    void setInteractionId(String value);

    /**
     * @return the live list
     */
    List<String> getGroups();

    /**
     * @return the live list
     */
    List<TaskRecord> getTaskRecord();

    /**
     * @return the live list
     */
    List<String> getAttachment();
}
