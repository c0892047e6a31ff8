package com.valmeto.mdm.cs.steps.merge;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A parent record as the records of a child node were read under it: the parent's rowid and the
 * rowids of the children read under it together.
 */
public class ParentRowAndChildIdsHolder {

    private final String parentRowid;

    private final Set<String> childIds;

    public ParentRowAndChildIdsHolder(String parentRowid, Collection<String> childIds) {
        this.parentRowid = parentRowid;
        this.childIds = Collections.unmodifiableSet(new LinkedHashSet<>(childIds));
    }

    public String getParentRowid() {
        return parentRowid;
    }

    public Set<String> getChildIds() {
        return childIds;
    }
}
