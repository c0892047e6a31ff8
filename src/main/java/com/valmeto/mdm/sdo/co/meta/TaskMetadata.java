package com.valmeto.mdm.sdo.co.meta;

/**
 * The task an operation starts: its template and whether it takes a comment and attachments.
 */
public interface TaskMetadata {

    TaskTemplate getTemplate();

    void setTemplate(TaskTemplate value);

    String getComment();

    void setComment(String value);

    String getAttachment();

    void setAttachment(String value);
}
