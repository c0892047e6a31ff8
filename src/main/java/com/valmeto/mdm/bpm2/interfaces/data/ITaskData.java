/*
 * Defines the fields that each task implementation must expose and let callers set, from id and
 * type to owner, candidate groups and attachments. The adapter's create, get, list and update
 * methods pass tasks as this type.
 */
package com.valmeto.mdm.bpm2.interfaces.data;

import java.util.Date;
import java.util.List;

/**
 * A task as the BPM adapter keeps it.
 */
public interface ITaskData {

    String getTaskId();

    void setTaskId(String taskId);

    String getTaskType();

    void setTaskType(String taskType);

    String getTitle();

    void setTitle(String title);

    String getComments();

    void setComments(String comments);

    String getStatus();

    void setStatus(String status);

    String getPriority();

    void setPriority(String priority);

    Date getDueDate();

    void setDueDate(Date dueDate);

    String getOwner();

    void setOwner(String owner);

    List<String> getGroups();

    void setGroups(List<String> groups);

    List<IAttachment> getAttachments();

    void setAttachments(List<IAttachment> attachments);
}
