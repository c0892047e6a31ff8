package com.valmeto.mdm.sdo.co.meta;

import java.util.Date;

/**
 * The values a task that an operation starts is created with.
 */
public interface TaskTemplate {

    String getTaskType();

    void setTaskType(String value);

    String getTitle();

    void setTitle(String value);

    String getPriority();

    void setPriority(String value);

    Date getDueDate();

    void setDueDate(Date value);

    String getComment();

    void setComment(String value);
}
