package com.quanotro.mrm.match;

/**
 * Rules of the match keys written for tokenized records.
 */
public final class TokenizeUtils {

    private TokenizeUtils() {
    }

    /**
     * @return 1 for the first key of a record, its preferred key, else 0
     */
    public static int getPreferredInd(int keyIndex) {
        return keyIndex == 0 ? 1 : 0;
    }
}
