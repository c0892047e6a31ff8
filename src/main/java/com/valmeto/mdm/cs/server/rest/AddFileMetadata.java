package com.valmeto.mdm.cs.server.rest;

import com.valmeto.mdm.cs.server.CoPathItem;
import com.valmeto.mdm.cs.server.invoker.StepContext;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.Collections;
import java.util.List;

/**
 * Gives each record one link for each of its file attachment fields that holds a file, to the
 * file's metadata (/file/{ors}/STORAGE/fileId under the server, see
 * {@link AddFileAttachmentLinks}). The link's relation is the field's name followed by "Metadata".
 */
public class AddFileMetadata extends Decorator {

    public static final String REL_SUFFIX = "Metadata";

    public AddFileMetadata(StepContext stepContext) {
        super(stepContext);
    }

    @Override
    public void handle(DataObject dataObject, List<CoPathItem> path) {
        if (!isBaseObject(dataObject)) {
            return;
        }
        for (Object candidate : dataObject.getInstanceProperties()) {
            Property property = (Property) candidate;
            String fileId = AddFileAttachmentLinks.getFileId(dataObject, property);
            if (fileId != null) {
                addLink(dataObject, property.getName() + REL_SUFFIX,
                        createServerUrl(AddFileAttachmentLinks.getFilePath(fileId), Collections.emptyMap()));
            }
        }
    }
}
