package com.valmeto.mdm.cs.steps.localization;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.spi.cs.StepException;

import commonj.sdo.DataObject;

/**
 * Localizes the lookups of a composite object, or of the items of a pager, in the locale of the
 * step context, from the DB bundles of the repository.
 */
public final class LocalizationCOHelper {

    private LocalizationCOHelper() {
    }

    /**
     * Sets the label field of every lookup below the object to its localized value, in place.
     *
     * @return the same object
     */
    public static DataObject localize(DataObject dataObject, StepContext stepContext) throws StepException {
        return new BeLocalizationProcessor(stepContext).process(dataObject);
    }
}
