package com.torsanor.util;

/**
 * Measures the time since it was made, for logging.
 */
public class StopWatch {

    private final long start = System.currentTimeMillis();

    /**
     * @return the elapsed time, for example "125 ms"
     */
    @Override
    public String toString() {
        return (System.currentTimeMillis() - start) + " ms";
    }
}
