package com.valmeto.mdm.cs.steps.delete;

import com.valmeto.mdm.spi.cs.StepException;

/**
 * Removes the matches between the records of a business entity that a request names.
 */
public interface MatchDeleteCore {

    void execute() throws StepException;
}
