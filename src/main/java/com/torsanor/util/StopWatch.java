package com.torsanor.util;

/**
 * Measures the time since it was made or last started, for logging.
 */
public class StopWatch {

    private long start = System.currentTimeMillis();

    /**
     * Starts measuring again from now.
     */
    public void start() {
        start = System.currentTimeMillis();
    }

    /**
     * @see #start()
     */
    public void restart() {
        start();
    }

    /**
     * @return the milliseconds since the watch was made or last started
     */
    public long getLapTime() {
        return System.currentTimeMillis() - start;
    }

    /**
     * @return the time as hours, minutes, seconds and milliseconds, for example "0:02:05.125"
     */
    public static String timeToStringLong(long millis) {
        return String.format("%d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60,
                millis % 1000);
    }

    /**
     * @return the elapsed time, for example "125 ms"
     */
    @Override
    public String toString() {
        return (System.currentTimeMillis() - start) + " ms";
    }
}
