package com.valmeto.mdm.cs.steps.meta;

import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.CORelationship;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.LookupInfo;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.util.COUtil;

import org.apache.commons.lang.StringUtils;

/**
 * Wraps a COField that holds a hierarchy-manager type. That is the relationship-type field of a
 * relationship, the field its relTypeField names. Its values are looked up in the relationship's
 * own base object, so they are the types the relationship holds, not a fixed list. Any other
 * field, or one whose base object or column the repository lacks, has no lookup.
 */
public class HmFieldInfo {

    private final LookupInfo lookupInfo;

    public HmFieldInfo(MrmRepository repository, COField coField) {
        this.lookupInfo = buildLookupInfo(repository, coField);
    }

    private static LookupInfo buildLookupInfo(MrmRepository repository, COField coField) {
        COSimple<?, ?> node = coField.getParent();
        if (!(node instanceof CORelationship)) {
            return null;
        }
        CORelationship<?> relationship = (CORelationship<?>) node;
        String relTypeField = relationship.getDataObject().getRelTypeField();
        if (StringUtils.isBlank(relTypeField) || !relTypeField.equals(coField.getName())) {
            return null;
        }
        MrmBaseObject relationshipObject = relationship.findHubObject(repository);
        if (relationshipObject == null || coField.getColumn(repository) == null) {
            return null;
        }
        // The relationship is named by its path, so a hierarchy relationship resolves as well.
        return new LookupInfo(COUtil.buildPath(relationship), coField.getName(), coField.getName(),
                relationshipObject.getName());
    }

    /**
     * @return the lookup of the relationship-type field, or null for any other field
     */
    public LookupInfo getLookupInfo() {
        return lookupInfo;
    }
}
