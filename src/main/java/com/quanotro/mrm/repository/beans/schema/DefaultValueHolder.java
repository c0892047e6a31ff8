package com.quanotro.mrm.repository.beans.schema;

import java.util.List;

/**
 * An item that holds default values, each kept in step with the item's element.
 */
public interface DefaultValueHolder {

    void addDefaultValue(MetaDefaultValue defaultValue);

    void removeDefaultValue(MetaDefaultValue defaultValue);

    List<MetaDefaultValue> getDefaultValues();
}
