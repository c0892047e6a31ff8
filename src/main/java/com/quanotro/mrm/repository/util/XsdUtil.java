package com.quanotro.mrm.repository.util;

import com.quanotro.common.xml.XmlSchemaModel;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

/**
 * The XML schemas of a repository's composite services.
 */
public final class XsdUtil {

    private XsdUtil() {
    }

    /**
     * @return the model of the simple types of the repository's schemas, its custom schema among them
     */
    public static XmlSchemaModel createSchemaModel(MrmRepository repository) {
        return new XmlSchemaModel(repository.getXsdRepository().getSchemas());
    }
}
