package com.valmeto.mdm.userexit;

/**
 * A user exit that a batch match runs after it matched the base object.
 */
public interface PostMatchUserExit {

    void processUserExit(UserExitContext userExitContext, String matchSetName) throws Exception;
}
