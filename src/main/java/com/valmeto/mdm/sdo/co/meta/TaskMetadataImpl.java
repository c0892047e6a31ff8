/*
 * Keeps the task an operation starts in an SDO data object: a template child object plus comment
 * and attachment properties held as strings.
 */
package com.valmeto.mdm.sdo.co.meta;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the TaskMetadata type.
 */
public class TaskMetadataImpl extends SDODataObject implements TaskMetadata {

    @Override
    public TaskTemplate getTemplate() {
        // Returns null when no template is set; a caller reading the template's values must check
        // for that first.
        return (TaskTemplate) getDataObject("template");
    }

    @Override
    public void setTemplate(TaskTemplate value) {
        set("template", value);
    }

    @Override
    public String getComment() {
        return getString("comment");
    }

    @Override
    public void setComment(String value) {
        set("comment", value);
    }

    @Override
    public String getAttachment() {
        return getString("attachment");
    }

    @Override
    public void setAttachment(String value) {
        set("attachment", value);
    }
}
