package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.AttachmentRelevancyElement;

/**
 * Defaults of the task settings.
 */
public class TaskSettings {

    /**
     * @return the configured attachment relevancy, or OPTIONAL when none is configured
     */
    public static AttachmentRelevancyElement getAttachmentOrDefault(AttachmentRelevancyElement attachment) {
        return attachment != null ? attachment : AttachmentRelevancyElement.OPTIONAL;
    }
}
