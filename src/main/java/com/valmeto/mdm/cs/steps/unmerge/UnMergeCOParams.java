package com.valmeto.mdm.cs.steps.unmerge;

import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.Key;

import java.util.List;

/**
 * What an unmerge takes: the entity to unmerge from, the cross-reference to take out of it (named
 * by the unmerge key or by the xref key) and the comment and attachments of an unmerge task.
 */
public class UnMergeCOParams {

    private BusinessEntityKey rootKey;
    private BusinessEntityKey unMergeKey;
    private Key xrefKey;
    private String interactionId;
    private String taskComment;
    private List<String> taskAttachments;
    private boolean treeUnMerge;

    public BusinessEntityKey getRootKey() {
        return rootKey;
    }

    public void setRootKey(BusinessEntityKey rootKey) {
        this.rootKey = rootKey;
    }

    public BusinessEntityKey getUnMergeKey() {
        return unMergeKey;
    }

    public void setUnMergeKey(BusinessEntityKey unMergeKey) {
        this.unMergeKey = unMergeKey;
    }

    public Key getXrefKey() {
        return xrefKey;
    }

    public void setXrefKey(Key xrefKey) {
        this.xrefKey = xrefKey;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public String getTaskComment() {
        return taskComment;
    }

    public void setTaskComment(String taskComment) {
        this.taskComment = taskComment;
    }

    public List<String> getTaskAttachments() {
        return taskAttachments;
    }

    public void setTaskAttachments(List<String> taskAttachments) {
        this.taskAttachments = taskAttachments;
    }

    public boolean isTreeUnMerge() {
        return treeUnMerge;
    }

    public void setTreeUnMerge(boolean treeUnMerge) {
        this.treeUnMerge = treeUnMerge;
    }
}
