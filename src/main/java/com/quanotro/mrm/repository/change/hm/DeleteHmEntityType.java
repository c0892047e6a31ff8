package com.quanotro.mrm.repository.change.hm;

import com.quanotro.mrm.repository.change.ChangeToDelete;

/**
 * A change that deletes an HM entity type.
 */
public class DeleteHmEntityType extends ChangeToDelete {

    private static final long serialVersionUID = 1L;
}
