package com.quanotro.mrm.match;

import java.util.Arrays;

/**
 * Sorts a part of an array without moving its elements: it orders their indexes (on the common
 * fork-join pool, in parallel for large parts), then hands them out lowest element first.
 */
public class ParallelSorter<T extends Comparable<T>> {

    private final T[] elements;

    private final Integer[] order;

    private int next;

    /**
     * @param from the first index of the part
     * @param to the index after its last
     */
    public ParallelSorter(T[] elements, int from, int to) {
        this.elements = elements;
        order = new Integer[to - from];
        for (int i = 0; i < order.length; i++) {
            order[i] = from + i;
        }
    }

    public void doSort() {
        Arrays.parallelSort(order, (a, b) -> elements[a].compareTo(elements[b]));
        next = 0;
    }

    /**
     * @return the index of the next lowest element, or -1 when all were handed out
     */
    public int getLowestIndex() {
        return next < order.length ? order[next++] : -1;
    }

    /**
     * Hands the indexes out from the lowest element again.
     */
    public void resetLowestIndex() {
        next = 0;
    }
}
