/*
 * Pairs a file id with a file name, fixed at construction; the adapter builds one from each
 * attachment row it reads.
 */
package com.valmeto.mdm.bpm2.be;

import com.valmeto.mdm.bpm2.interfaces.data.IAttachment;

/**
 * A file attached to a business-entity task.
 */
public class BEAttachment implements IAttachment {

    private final String fileId;

    private final String fileName;

    public BEAttachment(String fileId, String fileName) {
        this.fileId = fileId;
        this.fileName = fileName;
    }

    @Override
    public String getFileId() {
        return fileId;
    }

    @Override
    public String getFileName() {
        return fileName;
    }
}
