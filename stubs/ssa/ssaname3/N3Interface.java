package ssa.ssaname3;

import ssa.ssautil.SSAException;

/**
 * Part of the SSA-NAME3 replacement (see N3Dll): the calls of the name matching library. Each call
 * names its session, system and population, takes its controls as KEYWORD=value words, sets
 * rspCode[0] ("0" when it succeeded) and ssaMsg[0], and returns 0, or a negative number when it
 * failed.
 */
public interface N3Interface {

    int ssan3_open(int[] sessionId, String system, String population, String controls, String[] rspCode,
            String[] ssaMsg) throws SSAException;

    int ssan3_close(int[] sessionId, String system, String population, String controls, String[] rspCode,
            String[] ssaMsg) throws SSAException;

    int ssan3_get_keys_encoded(int[] sessionId, String system, String population, String controls,
            String[] rspCode, String[] ssaMsg, String record, String encoding, int[] keyCount, String[] keys)
            throws SSAException;

    int ssan3_get_ranges_encoded(int[] sessionId, String system, String population, String controls,
            String[] rspCode, String[] ssaMsg, String record, String encoding, int[] rangeCount, String[] ranges)
            throws SSAException;

    int ssan3_match_encoded(int[] sessionId, String system, String population, String controls, String[] rspCode,
            String[] ssaMsg, String searchRecord, String searchEncoding, String fileRecord, String fileEncoding,
            String[] score, String[] decision) throws SSAException;

    int ssan3_info(int[] sessionId, String system, String population, String controls, String[] rspCode,
            String[] ssaMsg, int[] itemCount, String[] items, int maxItems) throws SSAException;
}
