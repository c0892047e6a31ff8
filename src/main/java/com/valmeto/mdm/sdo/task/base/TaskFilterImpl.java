/*
 * Backs TaskFilter with an SDO data object of eight string properties, each accessor reading or
 * writing the property named by its string; the query and the field values are only held here, and
 * nothing in this class applies them to tasks.
 */
package com.valmeto.mdm.sdo.task.base;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the TaskFilter type.
 */
public class TaskFilterImpl extends SDODataObject implements TaskFilter {

    @Override
    public String getQuery() {
        return getString("query");
    }

    @Override
    public void setQuery(String value) {
        set("query", value);
    }

    /**
     * These property names repeat those of TaskData, taskType, title, status, owner, priority and
     * creator, with one string each rather than a list.
     */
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
    public String getStatus() {
        return getString("status");
    }

    @Override
    public void setStatus(String value) {
        set("status", value);
    }

    @Override
    public String getOwner() {
        return getString("owner");
    }

    @Override
    public void setOwner(String value) {
        set("owner", value);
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
    public String getCreator() {
        return getString("creator");
    }

    @Override
    public void setCreator(String value) {
        set("creator", value);
    }

    /**
     * Uses the same property name as TaskData and TaskRecord.
     */
    @Override
    public String getBusinessEntity() {
        return getString("businessEntity");
    }

    @Override
    public void setBusinessEntity(String value) {
        set("businessEntity", value);
    }
}
