package com.quanotro.common.util;

import java.util.Objects;

/**
 * Two values held together; equal to another pair with equal values, so it can serve as a map key.
 */
public class Pair<A, B> {

    private final A object1;

    private final B object2;

    public Pair(A object1, B object2) {
        this.object1 = object1;
        this.object2 = object2;
    }

    public A getObject1() {
        return object1;
    }

    public B getObject2() {
        return object2;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Pair)) {
            return false;
        }
        Pair<?, ?> pair = (Pair<?, ?>) other;
        return Objects.equals(object1, pair.object1) && Objects.equals(object2, pair.object2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(object1, object2);
    }

    @Override
    public String toString() {
        return "(" + object1 + ", " + object2 + ")";
    }
}
