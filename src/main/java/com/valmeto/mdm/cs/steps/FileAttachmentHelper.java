/*
 * Rewrites and checks the file-attachment values in a record before it is written. For each field
 * of the given node, it first tests whether the field is a file attachment, using the field's type
 * URI and type name. It then reads the matching record column. A temporary file id is moved into
 * database storage and the record is updated with the new id. Any other id is checked as an
 * existing database file.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.Field;
import com.valmeto.mdm.cs.server.invoker.FieldImpl;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.file.reposattachment.ReposAttachmentManager;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.sif.message.Record;

import java.util.Collection;

public class FileAttachmentHelper {

    private final StepContext stepContext;

    public FileAttachmentHelper(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * Changes the record in place. A field whose column is absent from the record is skipped. A
     * single attachment manager serves the whole call.
     */
    public void handleFileAttachments(Simple simple, Record record) {
        ReposAttachmentManager attachmentManager = new ReposAttachmentManager(stepContext);
        Collection<Field> fields = simple.getFields();
        for (Field field : fields) {
            if (isFileAttachment(field)) {
                String fieldColumn = WriteCOHelper.getFieldColumn(field);
                com.quanotro.sif.message.Field fileField = record.getField(fieldColumn);
                if (fileField != null) {
                    String fileId = fileField.getStringValue();
                    if (attachmentManager.isTempFileId(fileId)) {
                        // The record must carry the database id after the move, so the same Field
                        // object is overwritten and the caller sees the new value.
                        String dbFileId = attachmentManager.moveTempToDb(fileId);
                        fileField.setStringValue(dbFileId);
                    } else {
                        attachmentManager.validateDbFile(fileId);
                    }
                }
            }
        }
    }

    private static boolean isFileAttachment(Field field) {
        // Only FieldImpl exposes the COField that is needed for the check. Any other Field
        // implementation is never treated as an attachment.
        if (field instanceof FieldImpl) {
            COField coField = ((FieldImpl) field).getCoField();
            return "urn:co-types.informatica.mdm".equalsIgnoreCase(coField.getUri()) && "FileAttachment".equalsIgnoreCase(coField.getType());
        }
        return false;
    }
}
