package com.quanotro.mrm.repository.internal.validation.repository;

import com.valmeto.mdm.cs.server.CoSdoTypeHelper;

import javax.lang.model.SourceVersion;

/**
 * Rules of the names of business entity items.
 */
public class CheckEntity extends CheckCompositeBase {

    /**
     * @return true for a name that a CO item may not take: a keyword of the Java language (the SDO
     *         types are Java interfaces) or the name of a system field of a base object record,
     *         such as rowidObject or lastUpdateDate
     */
    public static boolean isReservedWordOrSystemFieldName(String name) {
        return isReservedWord(name) || name != null && CoSdoTypeHelper.getBoSystemFieldNames(true).contains(name);
    }

    /**
     * @return true for a keyword of the Java language, which no CO item may take as its name
     */
    public static boolean isReservedWord(String name) {
        return name != null && SourceVersion.isKeyword(name);
    }
}
