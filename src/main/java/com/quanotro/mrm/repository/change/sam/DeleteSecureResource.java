package com.quanotro.mrm.repository.change.sam;

import com.quanotro.mrm.repository.change.ChangeToDelete;

/**
 * A change that deletes a secure resource.
 */
public class DeleteSecureResource extends ChangeToDelete {

    private static final long serialVersionUID = 1L;
}
