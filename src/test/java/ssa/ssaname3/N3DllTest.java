/*
 * Checks the keys and search ranges that the name matching replacement computes for person names,
 * through the same calls and out-parameters the hub uses. Each case opens its own session first,
 * since key and range calls fail without one; rsp and msg are shared by every call and hold only
 * the last answer.
 */
package ssa.ssaname3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The key and range rules of the SSA-NAME3 replacement.
 */
class N3DllTest {

    /**
     * Overwritten by each call; the cases read rsp[0] right after the call they check.
     */
    private final String[] rsp = new String[1];

    private final String[] msg = new String[1];

    private int[] open(N3Dll dll) throws Exception {
        int[] session = {-1};
        dll.ssan3_open(session, "match", "usa", "", rsp, msg);
        return session;
    }

    /**
     * The record is one match-record column: a letter, a 3-digit length and the name, and
     * Layout=4,length skips that 4-character head, so "John Smith" gives "a010John Smith" with
     * Layout=4,10. At most 10 keys come back, the size of the array.
     */
    private String[] keys(N3Dll dll, int[] session, String level, String name) throws Exception {
        String[] keys = new String[10];
        int[] count = {0};
        dll.ssan3_get_keys_encoded(session, "match", "usa", "FIELD=Person_Name KEY_LEVEL=" + level + " Layout=4,"
                + name.length() + " ", rsp, msg, "a" + String.format("%03d", name.length()) + name, "TEXT", count, keys);
        return Arrays.copyOf(keys, count[0]);
    }

    private String[] ranges(N3Dll dll, int[] session, String level, String name) throws Exception {
        String[] ranges = new String[10];
        int[] count = {0};
        dll.ssan3_get_ranges_encoded(session, "match", "usa", "FIELD=Person_Name SEARCH_LEVEL=" + level
                + " Layout=0," + name.length(), rsp, msg, name, "TEXT", count, ranges);
        return Arrays.copyOf(ranges, count[0]);
    }

    /**
     * A range is 16 characters, low key then high key, with both bounds inclusive by string order:
     * J5000000J500ZZZZ covers J5000000 but not J520M600, since J520 sorts after J500Z.
     */
    private static boolean covers(String[] ranges, String key) {
        for (String range : ranges) {
            if (range.substring(0, 8).compareTo(key) <= 0 && key.compareTo(range.substring(8)) <= 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    void namesThatSoundAlikeShareTheirKeysAtEachKeyLevel() throws Exception {
        N3Dll dll = new N3Dll();
        int[] session = open(dll);
        // JOHN codes to J500 and SMITH to S530 (M=5, T=3, vowels and H dropped); each word's key
        // adds the next word's code, wrapping from the last word to the first.
        assertEquals(Arrays.asList("J500S530", "S530J500"), Arrays.asList(keys(dll, session, "Standard", "John Smith")));
        assertEquals(Arrays.asList(keys(dll, session, "Standard", "John Smith")),
                Arrays.asList(keys(dll, session, "Standard", "Jon  SMITH")));
        assertEquals(Arrays.asList("M600J520", "J520M600"), Arrays.asList(keys(dll, session, "Standard", "Mary Jones")));
        assertEquals(Arrays.asList("J500S530"), Arrays.asList(keys(dll, session, "Limited", "John Smith")));
        assertEquals(Arrays.asList("J500S530", "S530J500", "J5000000", "S5300000"),
                Arrays.asList(keys(dll, session, "Extended", "John Smith")));
        // P and F share the digit 1, so F adds nothing and PFISTER codes to P236; a one-word name
        // pads its key with 0000.
        assertEquals(Arrays.asList("P2360000"), Arrays.asList(keys(dll, session, "Standard", "Pfister")));
        assertEquals(0, keys(dll, session, "Standard", " - ").length);
        // Wide is not a key level, so the call fails and returns no keys.
        assertEquals(0, keys(dll, session, "Wide", "John Smith").length);
        assertNotEquals("0", rsp[0]);
        dll.ssan3_close(session, "match", "usa", "", rsp, msg);
        // After close the session id is -1 and no session is found, which gives response code 1.
        keys(dll, session, "Standard", "John Smith");
        assertEquals("1", rsp[0]);
    }

    @Test
    void widerSearchLevelsGiveWiderRanges() throws Exception {
        N3Dll dll = new N3Dll();
        int[] session = open(dll);
        String[] narrow = ranges(dll, session, "Narrow", "Jon Smith");
        assertEquals(Arrays.asList("J500S530J500S530", "S530J500S530J500"), Arrays.asList(narrow));
        String[] typical = ranges(dll, session, "Typical", "Jon Smith");
        // Typical pads each word's 4-character code with 0s for the low key and with Zs for the
        // high one.
        assertEquals(Arrays.asList("J5000000J500ZZZZ", "S5300000S530ZZZZ"), Arrays.asList(typical));
        assertTrue(covers(typical, "J5000000") && !covers(typical, "J520M600"));
        // Exhaustive keeps S53, so the range S5300000 to S53ZZZZZ holds S535J500.
        assertTrue(covers(ranges(dll, session, "Exhaustive", "Jon Smith"), "S535J500"));
        assertTrue(covers(ranges(dll, session, "Extreme", "Jon Smith"), "J520M600"));
        // An empty name has no words, so the call succeeds with no ranges.
        assertEquals(0, ranges(dll, session, "Typical", "").length);
    }
}
