package com.valmeto.mdm.cs.server.rest;

import com.valmeto.mdm.cs.server.CoPathItem;
import com.valmeto.mdm.cs.server.invoker.StepContext;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gives each record one link for each of its file attachment fields that holds a file, to the
 * file's content: /file/{ors}/STORAGE/fileId/content under the server, the storage being the
 * upper-case prefix of the file id before its first underscore (DB_x.pdf is in DB). The link's
 * relation is the field's name.
 */
public class AddFileAttachmentLinks extends Decorator {

    public static final String CO_TYPES_URI = "urn:co-types.informatica.mdm";
    public static final String FILE_ATTACHMENT = "FileAttachment";
    private static final Pattern STORAGE_TYPE = Pattern.compile("^(?<storageType>[A-Z]+)_.*");

    public AddFileAttachmentLinks(StepContext stepContext, String... keep) {
        super(stepContext, keep);
    }

    @Override
    public void handle(DataObject dataObject, List<CoPathItem> path) {
        if (!isBaseObject(dataObject)) {
            return;
        }
        for (Object candidate : dataObject.getInstanceProperties()) {
            Property property = (Property) candidate;
            String fileId = getFileId(dataObject, property);
            if (fileId != null) {
                addLink(dataObject, property.getName(), createServerUrl(getFilePath(fileId) + "/content", getKeptParameters()));
            }
        }
    }

    /**
     * @return the file id the field holds, or null when it is not a file attachment field, is
     *         empty or names no storage
     */
    static String getFileId(DataObject dataObject, Property property) {
        if (property.isMany() || !CO_TYPES_URI.equals(property.getType().getURI())
                || !FILE_ATTACHMENT.equals(property.getType().getName()) || !dataObject.isSet(property)) {
            return null;
        }
        String fileId = dataObject.getString(property);
        return fileId != null && STORAGE_TYPE.matcher(fileId.trim()).matches() ? fileId.trim() : null;
    }

    /**
     * @return /file/{ors}/STORAGE/fileId, the path of the file
     */
    static String getFilePath(String fileId) {
        Matcher matcher = STORAGE_TYPE.matcher(fileId);
        matcher.matches();
        return String.format("/file/{ors}/%s/%s", matcher.group("storageType"), fileId);
    }
}
