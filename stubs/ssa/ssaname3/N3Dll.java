package ssa.ssaname3;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import ssa.ssautil.SSAException;

/**
 * Replacement of the SSA-NAME3 name matching library, which cannot be had here: a small working
 * version of the calls the hub makes, written from what it passes and reads back, computing its
 * answers from the data.
 * <p>
 * Keys: the values of the key field (the record's Layout=start,length pairs, in characters, or in
 * bytes for UTF-16LE) are cut into words of letters and digits, and each word gets a 4-character
 * phonetic code (Soundex: its first letter, then digits for its consonant sounds; a word of digits
 * keeps its first four digits). A word's key is its code followed by the code of the next word of
 * the value (the first word after the last), or by 0000 in a one-word value: 8 characters.
 * KEY_LEVEL Limited gives the first key of the record, Standard one key a word, Extended also each
 * word's code followed by 0000.
 * <p>
 * Ranges: a range is its low key followed by its high key. SEARCH_LEVEL Narrow gives the record's
 * Standard keys as ranges of one key each; Typical the keys that start with a word's code,
 * Exhaustive those that start with its first three characters, Extreme those that start with its
 * first character.
 * <p>
 * Match: the controls' search and file layouts (search=..., file=...) name the fields compared as
 * FIELD:letters, comma-separated, where the letters are the column letters of the hub's match
 * record (per column a letter, a 3-digit length and the value); FIELD(adjust;weight):letters
 * weighs a field. The score (0-100) is the weighted mean over the fields of the similarity of the
 * two values: each word against its closest word on the other side by edit distance, both ways.
 * MATCH_LEVEL Conservative accepts (decision A) from 90, Typical from 80, Loose from 70; below, the
 * decision is R. ITEM=lwm_stats of ssan3_info reports the match calls made with LWM=Y since the
 * last report.
 */
public class N3Dll implements N3Interface {

    private static final Map<Integer, Session> SESSIONS = new ConcurrentHashMap<>();

    private static final AtomicInteger NEXT_SESSION = new AtomicInteger(1);

    private static final int KEY_LENGTH = 8;

    public N3Dll() throws SSAException {
    }

    @Override
    public int ssan3_open(int[] sessionId, String system, String population, String controls, String[] rspCode,
            String[] ssaMsg) throws SSAException {
        if (isBlank(system) || isBlank(population)) {
            return fail(rspCode, ssaMsg, "2", "A session needs a system and a population");
        }
        sessionId[0] = NEXT_SESSION.getAndIncrement();
        SESSIONS.put(sessionId[0], new Session());
        return ok(rspCode, ssaMsg, "Session " + sessionId[0] + " opened for system " + system + ", population "
                + population);
    }

    @Override
    public int ssan3_close(int[] sessionId, String system, String population, String controls, String[] rspCode,
            String[] ssaMsg) throws SSAException {
        if (SESSIONS.remove(sessionId[0]) == null) {
            return fail(rspCode, ssaMsg, "1", "No open session " + sessionId[0]);
        }
        sessionId[0] = -1;
        return ok(rspCode, ssaMsg, "Session closed");
    }

    @Override
    public int ssan3_get_keys_encoded(int[] sessionId, String system, String population, String controls,
            String[] rspCode, String[] ssaMsg, String record, String encoding, int[] keyCount, String[] keys)
            throws SSAException {
        keyCount[0] = 0;
        Map<String, String> control = parseControls(controls);
        String level = control.get("KEY_LEVEL");
        if (session(sessionId, rspCode, ssaMsg) == null) {
            return -1;
        }
        List<String> values = values(record, control.get("LAYOUT"), encoding);
        if (control.get("FIELD") == null || values == null
                || !("LIMITED".equals(level) || "STANDARD".equals(level) || "EXTENDED".equals(level))) {
            return fail(rspCode, ssaMsg, "2", "Controls need FIELD, KEY_LEVEL (Limited, Standard or Extended) and a"
                    + " Layout within the record: " + controls);
        }
        Set<String> found = new LinkedHashSet<>();
        for (String value : values) {
            found.addAll(keys(codes(value), "EXTENDED".equals(level)));
        }
        List<String> result = new ArrayList<>(found);
        if ("LIMITED".equals(level) && result.size() > 1) {
            result = result.subList(0, 1);
        }
        return answer(result, keyCount, keys, rspCode, ssaMsg);
    }

    @Override
    public int ssan3_get_ranges_encoded(int[] sessionId, String system, String population, String controls,
            String[] rspCode, String[] ssaMsg, String record, String encoding, int[] rangeCount, String[] ranges)
            throws SSAException {
        rangeCount[0] = 0;
        Map<String, String> control = parseControls(controls);
        String level = control.get("SEARCH_LEVEL");
        if (session(sessionId, rspCode, ssaMsg) == null) {
            return -1;
        }
        List<String> values = values(record, control.get("LAYOUT"), encoding);
        int prefix = "TYPICAL".equals(level) ? 4 : "EXHAUSTIVE".equals(level) ? 3 : "EXTREME".equals(level) ? 1 : 0;
        if (control.get("FIELD") == null || values == null || (prefix == 0 && !"NARROW".equals(level))) {
            return fail(rspCode, ssaMsg, "2", "Controls need FIELD, SEARCH_LEVEL (Narrow, Typical, Exhaustive or"
                    + " Extreme) and a Layout within the record: " + controls);
        }
        Set<String> found = new LinkedHashSet<>();
        for (String value : values) {
            List<String> codes = codes(value);
            if (prefix == 0) {
                for (String key : keys(codes, false)) {
                    found.add(key + key);
                }
            } else {
                for (String code : codes) {
                    String start = code.substring(0, prefix);
                    found.add(pad(start, '0') + pad(start, 'Z'));
                }
            }
        }
        return answer(new ArrayList<>(found), rangeCount, ranges, rspCode, ssaMsg);
    }

    @Override
    public int ssan3_match_encoded(int[] sessionId, String system, String population, String controls,
            String[] rspCode, String[] ssaMsg, String searchRecord, String searchEncoding, String fileRecord,
            String fileEncoding, String[] score, String[] decision) throws SSAException {
        Session session = session(sessionId, rspCode, ssaMsg);
        if (session == null) {
            return -1;
        }
        Map<String, String> control = parseControls(controls);
        String level = control.get("MATCH_LEVEL");
        int threshold = "CONSERVATIVE".equals(level) ? 90 : "TYPICAL".equals(level) ? 80 : "LOOSE".equals(level) ? 70 : -1;
        Map<String, String[]> searchFields = layoutFields(control.get("SEARCH"));
        Map<String, String[]> fileFields = layoutFields(control.get("FILE"));
        if (threshold < 0 || searchFields == null || fileFields == null || control.get("PURPOSE") == null) {
            return fail(rspCode, ssaMsg, "2", "Controls need PURPOSE, MATCH_LEVEL (Conservative, Typical or Loose)"
                    + " and search and file layouts: " + controls);
        }
        double total = 0;
        double weights = 0;
        for (Map.Entry<String, String[]> field : searchFields.entrySet()) {
            String[] file = fileFields.get(field.getKey());
            if (file == null) {
                continue;
            }
            String searchValue = fieldValue(searchRecord, field.getValue()[0]);
            String fileValue = fieldValue(fileRecord, file[0]);
            if (searchValue == null || fileValue == null) {
                return fail(rspCode, ssaMsg, "3", "The records are not match records");
            }
            if (searchValue.trim().isEmpty() && fileValue.trim().isEmpty()) {
                continue;
            }
            double weight = Double.parseDouble(field.getValue()[1]);
            total += weight * similarity(searchValue, fileValue);
            weights += weight;
        }
        int result = weights == 0 ? 0 : (int) Math.round(100 * total / weights);
        score[0] = String.valueOf(result);
        decision[0] = result >= threshold ? "A" : "R";
        if ("Y".equals(control.get("LWM"))) {
            session.count(result >= threshold);
        }
        return ok(rspCode, ssaMsg, "Score " + result);
    }

    @Override
    public int ssan3_info(int[] sessionId, String system, String population, String controls, String[] rspCode,
            String[] ssaMsg, int[] itemCount, String[] items, int maxItems) throws SSAException {
        itemCount[0] = 0;
        Session session = session(sessionId, rspCode, ssaMsg);
        if (session == null) {
            return -1;
        }
        if (!"LWM_STATS".equals(String.valueOf(parseControls(controls).get("ITEM")).toUpperCase(Locale.ROOT))) {
            return fail(rspCode, ssaMsg, "2", "Unknown item: " + controls);
        }
        synchronized (session) {
            if (session.lwmCount > 0 && maxItems > 0) {
                items[0] = "LWM call count=" + session.lwmCount + " Accepted=" + session.lwmAccepted + " Rejected="
                        + (session.lwmCount - session.lwmAccepted) + " Undecided=0";
                itemCount[0] = 1;
                session.lwmCount = 0;
                session.lwmAccepted = 0;
            }
        }
        return ok(rspCode, ssaMsg, itemCount[0] + " items");
    }

    /**
     * @return the 4-character phonetic codes of the value's words, in their order
     */
    static List<String> codes(String value) {
        String plain = Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toUpperCase(Locale.ROOT);
        List<String> codes = new ArrayList<>();
        for (String word : plain.split("[^A-Z0-9]+")) {
            if (word.isEmpty()) {
                continue;
            }
            StringBuilder code = new StringBuilder();
            if (Character.isDigit(word.charAt(0))) {
                code.append(word.replaceAll("[^0-9]", ""));
            } else {
                code.append(word.charAt(0));
                char last = sound(word.charAt(0));
                for (int i = 1; i < word.length() && code.length() < 4; i++) {
                    char c = word.charAt(i);
                    char digit = sound(c);
                    if (digit != '0' && digit != last) {
                        code.append(digit);
                    }
                    if (digit != '0' || (c != 'H' && c != 'W')) {
                        last = digit;
                    }
                }
            }
            codes.add(pad(code.length() > 4 ? code.substring(0, 4) : code.toString(), '0').substring(0, 4));
        }
        return codes;
    }

    private static char sound(char c) {
        switch (c) {
            case 'B': case 'F': case 'P': case 'V':
                return '1';
            case 'C': case 'G': case 'J': case 'K': case 'Q': case 'S': case 'X': case 'Z':
                return '2';
            case 'D': case 'T':
                return '3';
            case 'L':
                return '4';
            case 'M': case 'N':
                return '5';
            case 'R':
                return '6';
            default:
                return '0';
        }
    }

    private static List<String> keys(List<String> codes, boolean extended) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < codes.size(); i++) {
            keys.add(codes.get(i) + (codes.size() > 1 ? codes.get((i + 1) % codes.size()) : "0000"));
        }
        if (extended) {
            for (String code : codes) {
                keys.add(code + "0000");
            }
        }
        return keys;
    }

    private static String pad(String start, char with) {
        StringBuilder key = new StringBuilder(start);
        while (key.length() < KEY_LENGTH) {
            key.append(with);
        }
        return key.toString();
    }

    /**
     * @return the values the layout's start,length pairs cut from the record, or null when the
     *         layout is missing or reaches outside the record
     */
    private static List<String> values(String record, String layout, String encoding) {
        if (layout == null || record == null) {
            return null;
        }
        int unit = "UTF-16LE".equalsIgnoreCase(encoding) ? 2 : 1;
        String[] numbers = layout.split(",");
        List<String> values = new ArrayList<>();
        try {
            for (int i = 0; i + 1 < numbers.length; i += 2) {
                int start = Integer.parseInt(numbers[i].trim()) / unit;
                values.add(record.substring(start, start + Integer.parseInt(numbers[i + 1].trim()) / unit));
            }
        } catch (RuntimeException e) {
            return null;
        }
        return numbers.length % 2 == 0 ? values : null;
    }

    /**
     * @return the fields of a layout by their lower-case name: their column letters and weight; null
     *         for a missing or malformed layout
     */
    private static Map<String, String[]> layoutFields(String layout) {
        if (layout == null) {
            return null;
        }
        Map<String, String[]> fields = new LinkedHashMap<>();
        for (String field : layout.split(",")) {
            int colon = field.lastIndexOf(':');
            if (colon <= 0) {
                return null;
            }
            String name = field.substring(0, colon);
            String weight = "1";
            int open = name.indexOf('(');
            if (open > 0) {
                String[] tuning = name.substring(open + 1, name.length() - 1).split(";");
                weight = tuning[tuning.length - 1];
                name = name.substring(0, open);
            }
            fields.put(name.toLowerCase(Locale.ROOT), new String[] {field.substring(colon + 1), weight});
        }
        return fields;
    }

    /**
     * @return the values of the match record's columns of the letters, space-separated, or null
     *         when the record is not a match record
     */
    private static String fieldValue(String record, String letters) {
        StringBuilder value = new StringBuilder();
        int offset = 0;
        try {
            while (offset < record.length()) {
                int length = Integer.parseInt(record.substring(offset + 1, offset + 4));
                if (letters.indexOf(record.charAt(offset)) >= 0) {
                    value.append(record, offset + 4, offset + 4 + length).append(' ');
                }
                offset += 4 + length;
            }
        } catch (RuntimeException e) {
            return null;
        }
        return value.toString();
    }

    /**
     * @return 0 to 1: the mean, both ways, of each word's similarity to its closest word on the other
     *         side, by edit distance
     */
    static double similarity(String a, String b) {
        List<String> left = words(a);
        List<String> right = words(b);
        if (left.isEmpty() || right.isEmpty()) {
            return 0;
        }
        return (closest(left, right) + closest(right, left)) / 2;
    }

    private static double closest(List<String> words, List<String> others) {
        double sum = 0;
        for (String word : words) {
            double best = 0;
            for (String other : others) {
                best = Math.max(best, 1 - (double) distance(word, other) / Math.max(word.length(), other.length()));
            }
            sum += best;
        }
        return sum / words.size();
    }

    private static List<String> words(String value) {
        List<String> words = new ArrayList<>();
        for (String word : Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toUpperCase(Locale.ROOT).split("[^A-Z0-9]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static int distance(String a, String b) {
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int change = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + change);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[b.length()];
    }

    /**
     * @return the controls' KEYWORD=value words by their upper-case keyword, the values of the
     *         levels upper-case
     */
    private static Map<String, String> parseControls(String controls) {
        Map<String, String> control = new LinkedHashMap<>();
        for (String word : String.valueOf(controls).trim().split("\\s+")) {
            int equals = word.indexOf('=');
            if (equals > 0) {
                String keyword = word.substring(0, equals).toUpperCase(Locale.ROOT);
                String value = word.substring(equals + 1);
                control.put(keyword, keyword.endsWith("_LEVEL") ? value.toUpperCase(Locale.ROOT) : value);
            }
        }
        return control;
    }

    private static int answer(List<String> found, int[] count, String[] into, String[] rspCode, String[] ssaMsg) {
        count[0] = Math.min(found.size(), into.length);
        for (int i = 0; i < count[0]; i++) {
            into[i] = found.get(i);
        }
        return ok(rspCode, ssaMsg, count[0] + " found");
    }

    private static Session session(int[] sessionId, String[] rspCode, String[] ssaMsg) {
        Session session = SESSIONS.get(sessionId[0]);
        if (session == null) {
            fail(rspCode, ssaMsg, "1", "No open session " + sessionId[0]);
        }
        return session;
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static int ok(String[] rspCode, String[] ssaMsg, String message) {
        rspCode[0] = "0";
        ssaMsg[0] = message;
        return 0;
    }

    private static int fail(String[] rspCode, String[] ssaMsg, String code, String message) {
        rspCode[0] = code;
        ssaMsg[0] = message;
        return -1;
    }

    /** The counts of a session's match calls made with LWM=Y. */
    private static final class Session {

        private int lwmCount;

        private int lwmAccepted;

        synchronized void count(boolean accepted) {
            lwmCount++;
            lwmAccepted += accepted ? 1 : 0;
        }
    }
}
