package com.valmeto.mdm.sdo.task.base;

/**
 * The conditions of a task list; a search query on the business-entity data of the tasks, and the values task fields must have.
 */
public interface TaskFilter {

    String getQuery();

    void setQuery(String value);

    String getTaskType();

    void setTaskType(String value);

    String getTitle();

    void setTitle(String value);

    String getStatus();

    void setStatus(String value);

    String getOwner();

    void setOwner(String value);

    String getPriority();

    void setPriority(String value);

    String getCreator();

    void setCreator(String value);

    String getBusinessEntity();

    void setBusinessEntity(String value);
}
