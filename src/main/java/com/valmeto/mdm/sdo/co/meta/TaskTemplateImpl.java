/*
 * Holds the values a new task is created with (type, title, priority, due date and comment) as
 * properties of an SDO data object, each read and written by its name.
 */
package com.valmeto.mdm.sdo.co.meta;

import java.util.Date;
import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the TaskTemplate type.
 */
public class TaskTemplateImpl extends SDODataObject implements TaskTemplate {

    @Override
    public String getTaskType() {
        return getString("taskType");
    }

    @Override
    public void setTaskType(String value) {
        set("taskType", value);
    }

    @Override
    public String getTitle() {
        return getString("title");
    }

    @Override
    public void setTitle(String value) {
        set("title", value);
    }

    @Override
    public String getPriority() {
        return getString("priority");
    }

    @Override
    public void setPriority(String value) {
        set("priority", value);
    }

    @Override
    public Date getDueDate() {
        // getDate returns the property as a java.util.Date, converting it by SDO rules if it is
        // stored in another form; priority, by contrast, stays a string with no range check.
        return getDate("dueDate");
    }

    @Override
    public void setDueDate(Date value) {
        set("dueDate", value);
    }

    @Override
    public String getComment() {
        return getString("comment");
    }

    @Override
    public void setComment(String value) {
        set("comment", value);
    }
}
