package com.valmeto.mdm.cs.steps.localization;

import com.valmeto.mdm.dba.deala.Row;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.DbBundleMapping;

import java.util.Collection;
import java.util.Locale;
import java.util.Set;

/**
 * Reads the rows of a DB bundle's hub object that hold the localized values of lookup codes in a
 * locale.
 */
public interface LocalizedValuesProvider {

    /**
     * @return the rows of the bundle in the locale whose key column holds one of the rowids
     */
    Collection<? extends Row> loadByRowid(DbBundleMapping dbBundleMapping, Locale locale, Set<String> rowids)
            throws StepException;

    /**
     * @return the rows of the bundle in the locale whose key column holds one of the codes
     */
    Collection<? extends Row> loadByCode(DbBundleMapping dbBundleMapping, Locale locale, Collection<Object> codes)
            throws StepException;
}
