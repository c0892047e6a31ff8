/*
 * Backs TaskData with an SDO data object: every getter reads and every setter writes the property
 * whose name is the string it passes, so those strings must match the TaskData type's property
 * names, which the compiler cannot check. Most properties are strings; dueDate, createDate and
 * lastUpdateDate are read with getDate. The groups, taskRecord and attachment properties are
 * many-valued and have no setters: callers add or remove entries on the lists the getters return.
 */
package com.valmeto.mdm.sdo.task.base;

import org.eclipse.persistence.sdo.SDODataObject;

import java.util.Date;
import java.util.List;

/**
 * The SDO data object of the TaskData type.
 */
public class TaskDataImpl extends SDODataObject implements TaskData {

    @Override
    public String getTaskId() {
        return getString("taskId");
    }

    @Override
    public void setTaskId(String value) {
        set("taskId", value);
    }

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
    public String getComments() {
        return getString("comments");
    }

    @Override
    public void setComments(String value) {
        set("comments", value);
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
    public String getPriority() {
        return getString("priority");
    }

    @Override
    public void setPriority(String value) {
        set("priority", value);
    }

    @Override
    public Date getDueDate() {
        return getDate("dueDate");
    }

    @Override
    public void setDueDate(Date value) {
        set("dueDate", value);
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
    public String getCreator() {
        return getString("creator");
    }

    @Override
    public void setCreator(String value) {
        set("creator", value);
    }

    @Override
    public Date getCreateDate() {
        return getDate("createDate");
    }

    @Override
    public void setCreateDate(Date value) {
        set("createDate", value);
    }

    @Override
    public String getUpdatedBy() {
        return getString("updatedBy");
    }

    @Override
    public void setUpdatedBy(String value) {
        set("updatedBy", value);
    }

    @Override
    public Date getLastUpdateDate() {
        return getDate("lastUpdateDate");
    }

    @Override
    public void setLastUpdateDate(Date value) {
        set("lastUpdateDate", value);
    }

    /**
     * The business entity of the task as a whole, while each TaskRecord carries its own
     * businessEntity.
     */
    @Override
    public String getBusinessEntity() {
        return getString("businessEntity");
    }

    @Override
    public void setBusinessEntity(String value) {
        set("businessEntity", value);
    }

    @Override
    public String getOrsId() {
        return getString("orsId");
    }

    @Override
    public void setOrsId(String value) {
        set("orsId", value);
    }

    @Override
    public String getProcessId() {
        return getString("processId");
    }

    @Override
    public void setProcessId(String value) {
        set("processId", value);
    }

    /**
     * The interaction id kept on the task itself, apart from the one ApplicationContext holds.
     */
    @Override
    public String getInteractionId() {
        return getString("interactionId");
    }

    @Override
    public void setInteractionId(String value) {
        set("interactionId", value);
    }

    /**
     * The unchecked cast trusts the groups property to hold strings; a value of another type would
     * fail only when an entry is used as a String.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<String> getGroups() {
        return getList("groups");
    }

    /**
     * Entries are TaskRecord data objects, each naming one record the task is about.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<TaskRecord> getTaskRecord() {
        return getList("taskRecord");
    }

    /**
     * Attachment ids as strings, given as the live list the interface promises, since no setter
     * exists to replace it.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<String> getAttachment() {
        return getList("attachment");
    }
}
