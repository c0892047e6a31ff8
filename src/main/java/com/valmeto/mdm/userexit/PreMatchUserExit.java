package com.valmeto.mdm.userexit;

/**
 * A user exit that a batch match runs before it matches the base object.
 */
public interface PreMatchUserExit {

    void processUserExit(UserExitContext userExitContext, String matchSetName) throws Exception;
}
