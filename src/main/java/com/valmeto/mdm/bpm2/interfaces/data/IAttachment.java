package com.valmeto.mdm.bpm2.interfaces.data;

/**
 * A file attached to a task, known by the id of its stored file.
 */
public interface IAttachment {

    String getFileId();

    String getFileName();
}
