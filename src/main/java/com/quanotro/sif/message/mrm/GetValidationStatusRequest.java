package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.QuanotroRequest;

/**
 * Asks for the metadata validation state of the ORS and the result of its last validation.
 */
public class GetValidationStatusRequest extends QuanotroRequest {

    private static final long serialVersionUID = 1L;
}
