package com.quanotro.mrm.repository.util;

import com.quanotro.common.xml.XmlSchemaItem;
import com.quanotro.common.xml.XmlSchemaModel;
import com.quanotro.mrm.repository.beans.schema.CustomCosXsd;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * The XML schemas of a repository's composite services.
 */
public final class XsdUtil {

    private XsdUtil() {
    }

    /**
     * @return the model of the simple types of the repository's schemas and of its custom schema
     */
    public static XmlSchemaModel createSchemaModel(MrmRepository repository) {
        List<XmlSchemaItem> schemas = new ArrayList<>(repository.getXsdRepository().getSchemas());
        CustomCosXsd custom = repository.getCustomCosXsd();
        if (custom != null) {
            schemas.add(new XmlSchemaItem(custom.getNamespace(), null, custom.getXsd()));
        }
        return new XmlSchemaModel(schemas);
    }
}
