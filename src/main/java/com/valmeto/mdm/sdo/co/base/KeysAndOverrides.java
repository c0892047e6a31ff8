package com.valmeto.mdm.sdo.co.base;

import java.util.List;

/**
 * What a merge of business entity records asks for: the keys of the records merged into the entity's
 * root, the records merged into records of its child nodes, and the entity with the values chosen
 * over those of the merge (its records by their rowids, a child record without one being new).
 */
public interface KeysAndOverrides {

    List getKeys();

    List getMerge();

    CompositeObjectBase getOverrides();

    void setOverrides(CompositeObjectBase value);
}
