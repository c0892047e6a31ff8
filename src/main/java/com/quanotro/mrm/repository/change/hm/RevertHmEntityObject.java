package com.quanotro.mrm.repository.change.hm;

import com.quanotro.mrm.repository.change.ChangeToDelete;

/**
 * A change that reverts an HM entity object.
 */
public class RevertHmEntityObject extends ChangeToDelete {

    private static final long serialVersionUID = 1L;
}
