package com.valmeto.mdm.cs.steps;

import java.util.Collections;

/**
 * A page of the records of a merge preview, all of them in one page.
 */
public final class PreviewPage extends Page<IRecordStorage> {

    /**
     * The preview page of no records.
     */
    public static final PreviewPage EMPTY = new PreviewPage();

    private PreviewPage() {
        super(Collections.emptyList(), 0, 1, null, 0);
    }
}
