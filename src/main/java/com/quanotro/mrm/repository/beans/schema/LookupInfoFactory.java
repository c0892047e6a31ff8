package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposForeignKeyColumnDataObject;
import com.valmeto.mdm.cs.server.CoSdoTypeHelper;
import com.quanotro.mrm.repository.util.COUtil;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the lookup info of a CO reference from the repository: the object it references, the
 * field of that object on the parent column of the reference's constraint (rowidObject when the
 * constraint joins the rowid), the first field of the object's label format as the label field (the
 * id field when the format names none), and the object's base object.
 */
public class LookupInfoFactory {

    private static final Pattern LABEL_FIELD = Pattern.compile("\\{([^\\}]+)\\}");

    private final MrmRepository repository;

    public LookupInfoFactory(MrmRepository repository) {
        this.repository = repository;
    }

    public LookupInfo buildLookupInfo(COReference<?, ?> reference) {
        COSimple<?, ?> referenced = reference.getReferencedObject();
        String idField = getIdField(reference, referenced);
        String labelField = idField;
        String labelFormat = referenced.getLabelExistsFormat();
        if (labelFormat != null) {
            Matcher matcher = LABEL_FIELD.matcher(labelFormat);
            if (matcher.find()) {
                labelField = matcher.group(1);
            }
        }
        return new LookupInfo(COUtil.buildPath(referenced), idField, labelField, referenced.getHubObject());
    }

    private String getIdField(COReference<?, ?> reference, COSimple<?, ?> referenced) {
        MrmForeignKey foreignKey = repository.findForeignKeyByQuanotroObjectName(reference.getConstraint());
        ReposForeignKeyColumnDataObject column = foreignKey != null ? foreignKey.getFirstColumn() : null;
        MrmColumn parentColumn = column != null && column.getParentColumnRowId() != null
                ? repository.findColumnById(column.getParentColumnRowId()) : null;
        if (parentColumn != null) {
            Collection<COField> fields = referenced.findCoFieldsByColumnName(parentColumn.getName(), true);
            if (!fields.isEmpty()) {
                return fields.iterator().next().getName();
            }
        }
        return CoSdoTypeHelper.ROWID_OBJECT;
    }
}
