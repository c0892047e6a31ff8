package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.AttachmentRelevancyElement;
import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.CommentRelevancyElement;

/**
 * Whether a task asks for a comment and an attachment.
 */
public interface ITaskSettings {

    CommentRelevancyElement getComment();

    AttachmentRelevancyElement getAttachment();
}
