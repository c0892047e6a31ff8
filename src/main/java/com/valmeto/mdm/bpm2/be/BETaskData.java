/*
 * Holds one task as a plain mutable bean. It carries the fields that ITaskData reads and writes,
 * plus audit data and the business entity, ORS, process and interaction ids the task belongs to.
 * It also keeps the records the task is about. All three lists start empty, and the task keeps and
 * hands out the lists themselves without copying them. A caller that changes a returned list
 * therefore changes the task.
 */
package com.valmeto.mdm.bpm2.be;

import com.valmeto.mdm.bpm2.interfaces.data.IAttachment;
import com.valmeto.mdm.bpm2.interfaces.data.ITaskData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A task about business-entity records: what the task is, who owns it, which groups may own it,
 * the records it is about and the files attached to it.
 */
public class BETaskData implements ITaskData {

    private String taskId;

    private String taskType;

    private String title;

    private String comments;

    private String status;

    private String priority;

    private Date dueDate;

    private String owner;

    private String creator;

    private Date createDate;

    private String updatedBy;

    private Date lastUpdateDate;

    private String businessEntity;

    private String orsId;

    private String processId;

    private String interactionId;

    /**
     * Starts empty, but setGroups stores whatever it is given, so unlike attachments this list can
     * become null.
     */
    private List<String> groups = new ArrayList<>();

    /**
     * Has no setter, so it is never null and only grows through addTaskRecord.
     */
    private List<BETaskRecord> taskRecords = new ArrayList<>();

    private List<IAttachment> attachments = new ArrayList<>();

    @Override
    public String getTaskId() {
        return taskId;
    }

    @Override
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public String getTaskType() {
        return taskType;
    }

    @Override
    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getComments() {
        return comments;
    }

    @Override
    public void setComments(String comments) {
        this.comments = comments;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String getPriority() {
        return priority;
    }

    @Override
    public void setPriority(String priority) {
        this.priority = priority;
    }

    @Override
    public Date getDueDate() {
        return dueDate;
    }

    @Override
    public void setDueDate(Date dueDate) {
        // The Date is stored and later returned as the same instance, so changing it afterwards
        // changes the task's due date.
        this.dueDate = dueDate;
    }

    @Override
    public String getOwner() {
        return owner;
    }

    @Override
    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * The audit and context accessors from here on are not part of ITaskData. Code that sees the
     * task only as ITaskData cannot reach them.
     */
    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public String getBusinessEntity() {
        return businessEntity;
    }

    public void setBusinessEntity(String businessEntity) {
        this.businessEntity = businessEntity;
    }

    public String getOrsId() {
        return orsId;
    }

    public void setOrsId(String orsId) {
        this.orsId = orsId;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    @Override
    public List<String> getGroups() {
        return groups;
    }

    @Override
    public void setGroups(List<String> groups) {
        // Keeps the caller's own list, null included, so later changes to that list show up in the
        // task.
        this.groups = groups;
    }

    /**
     * @return the live list of the records, the first one the record the task is mainly about
     */
    public List<BETaskRecord> getTaskRecords() {
        return taskRecords;
    }

    /**
     * Appends to the end, so the first record added stays the main one. Null and duplicate records
     * are added as given.
     */
    public void addTaskRecord(BETaskRecord taskRecord) {
        taskRecords.add(taskRecord);
    }

    /**
     * @return the live list of the attachments
     */
    @Override
    public List<IAttachment> getAttachments() {
        return attachments;
    }

    /**
     * A null list leaves the task with no attachments.
     */
    @Override
    public void setAttachments(List<IAttachment> attachments) {
        // A non-null list is kept as the same object, not copied.
        this.attachments = attachments == null ? new ArrayList<>() : attachments;
    }
}
