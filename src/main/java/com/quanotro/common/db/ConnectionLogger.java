package com.quanotro.common.db;

/**
 * Tags the database work of the current thread with a word that names what it is doing, for the
 * logs.
 */
public class ConnectionLogger {

    private static final ThreadLocal<String> CONTEXT_WORD = new ThreadLocal<>();

    public static void setThreadLocalContextWord(String word) {
        CONTEXT_WORD.set(word);
    }
}
